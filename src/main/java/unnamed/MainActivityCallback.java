/*
 * Routes a media-picker result back into MainActivity together with the stored upload target and
 * multiple-selection flag. kind picks which MainActivity handler receives the result and what type
 * the result is cast to.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import ai.brironex.MainActivity;
import ai.brironex.data.sync.CaptureUploadTarget;

import java.util.List;

public final class MainActivityCallback implements Function1 {
    public final int kind;
    public final MainActivity activity;
    public final CaptureUploadTarget target;
    public final boolean multiple;

    public MainActivityCallback(MainActivity mainActivity, CaptureUploadTarget captureUploadTarget, boolean multiple, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.target = captureUploadTarget;
        this.multiple = multiple;
    }

    @Override
    public final Object invoke(Object mediaPickerResult) {
        int kind = this.kind;
        boolean multiple = this.multiple;
        CaptureUploadTarget captureUploadTarget = this.target;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Kind 0 expects a List and hands it to selectFilesCallback.
                return MainActivity.selectFilesCallback(activity, captureUploadTarget, multiple, (List) mediaPickerResult);
            case 1:
                // Kind 1 expects a single NavigationCapture, and any other kind falls through to
                // handleUploadImage2 with a List; a result of the wrong type for the kind throws
                // ClassCastException.
                return MainActivity.openCaptureMenuFromLauncher(activity, captureUploadTarget, multiple, (NavigationCapture) mediaPickerResult);
            default:
                return MainActivity.handleUploadImage2(activity, captureUploadTarget, multiple, (List) mediaPickerResult);
        }
    }
}
