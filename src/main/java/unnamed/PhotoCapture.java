/*
 * Launches the camera to take a photo into the app cache and holds the state that the result
 * callbacks need. The constructor registers two result launchers on the activity, each with a
 * PhotoCaptureCallback keyed by 0 or 1. takePhoto then records the callback, creates a timestamped
 * file, turns it into a content URI and hands that URI to the camera launcher.
 */
package unnamed;

import ai.brironex.MainActivity;

import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PhotoCapture {
    public final MainActivity activity;
    public final ActivityResultLauncher<Uri> cameraLauncher;
    public VideoCaptureRequest captureListener;
    public long captureStartTime;
    public final ActivityResultLauncher<Uri> galleryLauncher;
    public File photoFile;
    public Function3<Uri, File, Object, Unit> onPhotoCaptured;
    public Object captureExtra;
    public Uri photoUri;

    public PhotoCapture(MainActivity activity) {
        this.activity = activity;
        
        // Registration happens in the constructor because AndroidX only allows
        // registerForActivityResult before the activity is started.
        ActivityResultLauncher<Uri> galleryLauncher = activity.registerForActivityResult(new ActivityResultContracts.CaptureVideo(), new PhotoCaptureCallback(this, 0));
        this.galleryLauncher = galleryLauncher;
        
        ActivityResultLauncher<Uri> cameraLauncher = activity.registerForActivityResult(new ActivityResultContracts.TakePicture(), new PhotoCaptureCallback(this, 1));
        this.cameraLauncher = cameraLauncher;
    }

    public final void takePhoto(Function3<Uri, File, Object, Unit> callback) {
        File photoFile;
        MainActivity mainActivity = this.activity;
        this.onPhotoCaptured = callback;
        try {
            // File names have one-second resolution, so two photos taken in the same second get
            // the same name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            photoFile = new File(mainActivity.getCacheDir(), "IMG_" + timeStamp + ".jpg");
        } catch (Exception e) {
            Logger4.shared.e(e, "Failed to create photo file");
            photoFile = null;
        }
        if (photoFile == null) {
            Logger4.shared.e("Failed to create photo file");
        } else {
            this.photoFile = photoFile;
            this.captureStartTime = System.currentTimeMillis();
            // The authority is the package name plus .fileprovider and must match a FileProvider
            // declared in the manifest.
            Uri uriForFile = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", photoFile);
            this.photoUri = uriForFile;
            this.cameraLauncher.launch(uriForFile);
        }
    }
}
