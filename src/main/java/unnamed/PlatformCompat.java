/*
 * Static one-call wrappers over platform APIs that need newer Android API levels, so callers can
 * keep version checks in one place and reach these methods only where they exist. Each method
 * forwards its arguments and returns the platform result unchanged.
 */
package unnamed;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.os.ext.SdkExtensions;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.view.WindowInsetsController;

import java.io.FileDescriptor;
import java.util.List;

public abstract class PlatformCompat {
    public static int getExtensionVersion30() {
        return SdkExtensions.getExtensionVersion(30);
    }

    /**
     * F_SETFL replaces the whole set of status flags. A caller that wants to add one flag should
     * OR it into the value from getFileStatusFlags first.
     */
    public static void setFileStatusFlags(FileDescriptor fd, int flags) throws ErrnoException {
        Os.fcntlInt(fd, OsConstants.F_SETFL, flags);
    }

    public static int getFileStatusFlags(FileDescriptor fd) throws ErrnoException {
        return Os.fcntlInt(fd, OsConstants.F_GETFL, 0);
    }

    public static void setSwipeTransientSystemBars(WindowInsetsController controller) {
        // 2: transient bars are shown by a swipe
        controller.setSystemBarsBehavior(2);
    }

    public static AudioRecord.Builder enablePrivacySensitive(AudioRecord.Builder builder) {
        return builder.setPrivacySensitive(true);
    }

    public static List getHistoricalExitReasons(ActivityManager manager) {
        // A null package name plus zeros for pid and count asks for every recorded exit of the
        // calling app's own processes.
        List historicalProcessExitReasons = manager.getHistoricalProcessExitReasons(null, 0, 0);
        return historicalProcessExitReasons;
    }

    public static Bitmap getFrameAtTime(MediaMetadataRetriever retriever, MediaMetadataRetriever.BitmapParams params) {
        // Time 0 microseconds requests a frame at the very start of the media. The option constant
        // is passed through unchanged, and the scaled variant below does the same.
        Bitmap frameAtTime = retriever.getFrameAtTime(0L, 2, params);
        return frameAtTime;
    }

    public static Bitmap getScaledFrameAtTime(MediaMetadataRetriever retriever, int w, int h, MediaMetadataRetriever.BitmapParams params) {
        Bitmap scaledFrameAtTime = retriever.getScaledFrameAtTime(0L, 2, w, h, params);
        return scaledFrameAtTime;
    }

    public static int getExtensionVersion31() {
        return SdkExtensions.getExtensionVersion(31);
    }
}
