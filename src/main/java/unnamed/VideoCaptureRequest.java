/*
 * Immutable request that pairs a capture target uri and file with a success callback and an error
 * callback.
 */
package unnamed;

import android.net.Uri;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class VideoCaptureRequest {
    public final Uri uri;
    public final File file;
    public final Function2<Uri, File, Unit> onCaptured;
    public final Function0<Unit> onError;

    public VideoCaptureRequest(Uri uri, File file, Function2<Uri, File, Unit> scriptBridge, Function0<Unit> callback) {
        this.uri = uri;
        this.file = file;
        this.onCaptured = scriptBridge;
        this.onError = callback;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoCaptureRequest)) {
            return false;
        }
        VideoCaptureRequest videoCapture = (VideoCaptureRequest) obj;
        // The uri and file are compared by value and both callbacks by identity, so equal but
        // distinct callback instances make two requests unequal.
        return this.uri.equals(videoCapture.uri) && this.file.equals(videoCapture.file) && this.onCaptured == videoCapture.onCaptured && this.onError == videoCapture.onError;
    }

    @Override
    public final int hashCode() {
        // Fields are folded with multiplier 31 in the order uri, file, onCaptured, onError; all
        // four must be non-null.
        return this.onError.hashCode() + ((this.onCaptured.hashCode() + ((this.file.hashCode() + (this.uri.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "VideoCapture(uri=" + this.uri + ", file=" + this.file + ", onCaptured=" + this.onCaptured + ", onError=" + this.onError + ")";
    }
}
