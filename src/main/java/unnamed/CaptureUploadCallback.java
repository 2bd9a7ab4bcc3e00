/*
 * Handles the result of a capture upload in one of two modes, chosen by which constructor was
 * used. Mode 0 passes a file upload result straight to MainActivity.onCaptureUploadResult, along
 * with the stored target, the notice flag and the warning resource. Mode 1 reads an image upload
 * result and acts only while CaptureUploadLambda.isUploadStillValid accepts the target and
 * activity. In that case it shows a success toast or a queue notice, warns when a source file
 * yielded nothing, and lists duplicate names. Both modes return a value to the caller of invoke.
 */
package unnamed;

import ai.brironex.MainActivity;
import ai.brironex.R;
import ai.brironex.data.sync.CaptureUploadTarget;
import ai.brironex.ui.main.MainViewModel;

import java.io.File;
import kotlin.Unit;

public final class CaptureUploadCallback implements UnaryCallback {

    /**
     * Set to 0 by the warning-resource constructor and to 1 by the source-file constructor. invoke
     * casts both obj and extra according to this value, so the upload result passed in must match
     * the mode or a ClassCastException follows.
     */
    public final int mode;
    public final CaptureUploadTarget target;
    public final MainActivity activity;
    public final boolean showNotice;
    /**
     * Holds the Integer warning resource in mode 0 and the File, which may be null, in mode 1.
     */
    public final Object extra;

    public CaptureUploadCallback(CaptureUploadTarget target, MainActivity activity, boolean showNotice, Integer warningRes) {
        this.mode = 0;
        this.target = target;
        this.activity = activity;
        this.showNotice = showNotice;
        this.extra = warningRes;
    }

    public CaptureUploadCallback(File originalSource, MainActivity activity, boolean showNotice, CaptureUploadTarget target) {
        this.mode = 1;
        this.extra = originalSource;
        this.activity = activity;
        this.showNotice = showNotice;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        Object result;
        switch (this.mode) {
            case 0:
                result = MainActivity.onCaptureUploadResult(this.target, this.activity, this.showNotice, (Integer) this.extra, (MainViewModel.FileUploadResult) obj);
                return result;
            default:
                MainViewModel.ImageUploadResult upload = (MainViewModel.ImageUploadResult) obj;
                // When the check fails nothing is shown, but the unit value is still returned.
                if (CaptureUploadLambda.isUploadStillValid(this.target, this.activity)) {
                    if (upload.getSuccessCount() > 0) {
                        MainActivity activity = this.activity;
                        // A null file selects the clip_paste_success text filled in with the
                        // success count; a non-null file selects image_paste_success.
                        String message = ((File) this.extra) == null ? activity.getString(R.string.clip_paste_success, new Object[]{Integer.valueOf(upload.getSuccessCount())}) : activity.getString(R.string.image_paste_success);
                        // The queue notice replaces the toast only when notices were requested and
                        // navigation is closed; the list is scrolled to the top either way.
                        if (this.showNotice && !activity.getNavigation().isExpanded()) {
                            activity.showCaptureQueueNotice(this.target.getAccount(), R.string.clip_paste_queue_notice);
                        } else {
                            ToastUtils.showSuccessToast(activity, message);
                        }
                        activity.scrollToTop();
                    } else if (((File) this.extra) != null) {
                        MainActivity activity = this.activity;
                        String string = activity.getString(R.string.share_extension_image_no_valid);
                        ToastUtils.showWarningToastFor(activity, string, 2500L);
                    }
                    if (!upload.getDuplicateNames().isEmpty()) {
                        // For duplicate names a.png and b.png the text is "a.png, b.png", then a
                        // space, then the duplicate suffix string.
                        String text = FormatHelper.concat(CollectionUtils.joinToString(upload.getDuplicateNames(), ", ", null, null, null, 62), " ", this.activity.getString(R.string.image_upload_duplicate_suffix));
                        MainActivity activity = this.activity;
                        ToastUtils.showTimedToast(activity, NoticeType.WARNING, text, 2500L);
                    }
                }
                result = Unit.INSTANCE;
                return result;
        }
    }
}
