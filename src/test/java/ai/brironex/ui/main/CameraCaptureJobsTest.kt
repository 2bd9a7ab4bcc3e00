package ai.brironex.ui.main

import ai.brironex.MainActivity
import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.PhotoCapture
import unnamed.VideoCaptureRequest

/**
 * Job 22, camera side: the system camera takes a photo or a video into the cache and its result
 * reaches the capture's callback (an empty video counts as a failure).
 */
@RunWith(RobolectricTestRunner::class)
class CameraCaptureJobsTest {
    @Test
    fun thePhotoAndTheVideoComeBackFromTheCameraApp() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = controller.get()
        val capture = PhotoCapture(activity)
        controller.start().resume()

        val photos = mutableListOf<Pair<Uri, File>>()
        capture.takePhoto { uri, file, _ -> photos += uri to file }
        val photo = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.action)
        capture.photoFile!!.writeBytes(ByteArray(10))
        shadowOf(activity).receiveResult(photo.intent, Activity.RESULT_OK, null)
        assertEquals(listOf(photo.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!! to capture.photoFile!!), photos)

        val file = File(activity.cacheDir, "VID_1.mp4")
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        var failures = 0
        capture.captureListener = VideoCaptureRequest(uri, file, { _, _ -> }, { failures++ })
        capture.galleryLauncher.launch(uri)
        val video = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.action)
        shadowOf(activity).receiveResult(video.intent, Activity.RESULT_OK, null)
        assertEquals(1, failures)
        assertEquals(false, file.exists())
    }
}
