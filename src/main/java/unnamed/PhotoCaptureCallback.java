/*
 * Handles a camera result as a Boolean success flag. Kind 0 routes it to a pending video request;
 * any other kind routes it to a photo capture kept on the PhotoCapture owner.
 */
package unnamed;
import kotlin.jvm.functions.Function3;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import java.io.File;

public final class PhotoCaptureCallback implements ActivityResultCallback<Boolean> {
    public final int kind;
    public final PhotoCapture owner;

    public PhotoCaptureCallback(PhotoCapture owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(Boolean success) {

        // kind 0 finishes a pending capture request, any other kind a photo capture
        switch (kind) {
            case 0:
                {
                    VideoCaptureRequest req = owner.captureListener;
                    if (req == null) {
                        return;
                    }
                    File file = req.file;
                    // Cleared before delivery, so a repeated result finds no request and returns.
                    owner.captureListener = null;
                    // A success with an empty file counts as a failure: the file is deleted and
                    // onError fires. An unsuccessful capture only deletes the file.
                    if (success && file.length() > 0) {
                        req.onCaptured.invoke(req.uri, file);
                    } else {
                        file.delete();
                        if (success) {
                            req.onError.invoke();
                        }
                    }
                    return;
                }
            default:
                if (success) {
                    Uri photoUri = owner.photoUri;
                    File photoFile = owner.photoFile;
                    // Delivery needs the uri, the file and the file still on disk. onPhotoCaptured
                    // is optional and may be unset.
                    if (photoUri != null && photoFile != null && photoFile.exists()) {
                        Function3 callback = owner.onPhotoCaptured;
                        if (callback != null) {
                            callback.invoke(photoUri, photoFile, owner.captureExtra);
                        }
                    } else {
                        AppLog.tree.w("Photo capture failed: file not found");
                    }
                } else {
                    // On failure, the photo file reserved for the capture is removed if one was
                    // set.
                    File photoFile = owner.photoFile;
                    if (photoFile != null) {
                        photoFile.delete();
                    }
                }
                return;
        }
    }
}
