package ai.brironex.ui.main

import ai.brironex.data.sync.DirtySyncPolicy
import ai.brironex.MainActivity
import ai.brironex.R
import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.content.ClipData
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.SyncServer
import unnamed.BottomSheetFragment
import unnamed.InstanceCache
import unnamed.RecordingPageFragment
import unnamed.chooseInTheCaptureMenu
import unnamed.setNetwork
import unnamed.signIn
import unnamed.waitFor

/**
 * The camera side: the capture menu's Take photo opens the system camera, and the photo it
 * takes is uploaded to the sync API, as is a recorded video; a video that the camera left empty
 * counts as a failure; one from the navigation's button, away from the note list, leaves a notice
 * that leads to it. The menu's
 * Upload images opens the photo picker and the picked image goes up the same way.
 */
@RunWith(RobolectricTestRunner::class)
class CameraCaptureJobsTest {
    /**
     * Starts the app and chooses Take photo (or [option]) in the capture menu that the navigation's
     * capture button opens, or else the Knowledge page's (its onNavigate to CAPTURE_MENU, as the page sends it).
     */
    private fun takePhotoFromTheMenu(fromNavigation: Boolean, activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get(), option: Int = R.string.capture_photo): MainActivity {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(Looper.getMainLooper()).idle()
        if (fromNavigation) activity.binding.btnCapture.apply { assertTrue(isShown) }.performClick()
        else (activity.supportFragmentManager.findFragmentByTag("root:knowledge") as RecordingPageFragment).page.nativeBridge
            .call("onNavigate", JSONObject().put("data", JSONObject().put("to", "CAPTURE_MENU")).toString())
        shadowOf(Looper.getMainLooper()).idle()
        val menu = activity.supportFragmentManager.fragments.filterIsInstance<BottomSheetFragment>().single()
        val rows = menu.requireDialog().findViewById<LinearLayout>(R.id.action_rows)!!
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.action_label)!!.text == activity.getString(option) }.apply { assertTrue(isShown) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Account 42 signed in on a validated network, as the sync waits for one. */
    @Before
    fun signedInOnAValidatedNetwork() {
        signIn("42")
        setNetwork(online = true)
    }

    /** The upload of the app's note that reached the sync stand-in, once one has: a capture goes after the sync's idle delay. */
    private fun firstUpload(activity: MainActivity): SyncServer.Upload {
        val dao = InstanceCache.get(activity.application).database().noteDao()
        fun upload() = runBlocking { dao.getAllNotes() }.firstNotNullOfOrNull { SyncServer.shared().upload(it.noteId) }
        waitFor(DirtySyncPolicy.DEFAULT_IDLE_DELAY_MS / 1000 + 20) { upload() != null }
        return upload()!!
    }

    /** Waits until a note of the app's has reached the sync stand-in, and checks that it went up as a JPEG image. */
    private fun assertAJpegImageWasUploaded(activity: MainActivity) {
        val upload = firstUpload(activity)
        assertEquals("image", upload.fields["content_type"])
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), upload.fileBytes.take(2))
    }

    @Test
    fun thePhotoTakenFromTheCaptureMenuIsUploaded() {
        val activity = takePhotoFromTheMenu(false)
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera app writes the photo to the uri it was given.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(output)!!.use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertAJpegImageWasUploaded(activity)
    }

    /** The capture menu's Upload images opens the photo picker, and the picked gallery image (a PNG screenshot) is uploaded as the PNG it is. */
    @Test
    fun anImagePickedFromTheGalleryIsUploaded() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        chooseInTheCaptureMenu(activity, activity.getString(R.string.capture_upload_image))
        val picker = shadowOf(activity).nextStartedActivityForResult
        val photo = File(activity.cacheDir, "Screenshot_0003.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picked = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", photo)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        val upload = firstUpload(activity)
        assertEquals("image", upload.fields["content_type"])
        assertEquals(photo.readBytes().toList(), upload.fileBytes.toList())
        assertTrue(upload.fileName, upload.fileName.endsWith(".png"))
    }

    /** Select files, from the Knowledge page's capture menu, uploads every picked document (eleven here); the notice counts files. */
    @Test
    fun theFilesSelectedFromTheMenuAreUploaded() {
        val activity = takePhotoFromTheMenu(false, option = R.string.capture_select_files)
        val picker = shadowOf(activity).nextStartedActivityForResult
        val picked = (1..11).map { File(activity.cacheDir, "agenda$it.txt").apply { writeText("Agenda") } }
            .map { FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", it) }
        val clip = ClipData.newRawUri("", picked[0]).apply { picked.drop(1).forEach { addItem(ClipData.Item(it)) } }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        assertEquals("Agenda", String(firstUpload(activity).fileBytes))
        val notice = shadowOf(activity.application).latestPopupWindow.contentView.findViewById<TextView>(R.id.toast_message)!!
        assertEquals("Files uploaded: 11", notice.text.toString())
    }

    @Test
    fun aVideoFromTheCameraIsUploadedAndOneItLeftEmptyIsNot() {
        // The navigation's capture button asks photo or video.
        fun recordVideo(activity: MainActivity, bytes: ByteArray) {
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
            shadowOf(Looper.getMainLooper()).idle()
            val video = shadowOf(activity).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.action)
            activity.contentResolver.openOutputStream(video.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(bytes) }
            shadowOf(activity).receiveResult(video.intent, Activity.RESULT_OK, null)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The camera app returns without writing the video: nothing goes, and the screen says so.
        val activity = takePhotoFromTheMenu(true)
        recordVideo(activity, ByteArray(0))
        val notice = shadowOf(activity.application).latestPopupWindow.contentView.findViewById<TextView>(R.id.toast_message)!!
        assertEquals(activity.getString(R.string.capture_video_hint), notice.text.toString())
        assertEquals(emptyList<String>(), activity.cacheDir.list()!!.filter { it.startsWith("VID_") })
        // A recorded video goes up with its bytes.
        takePhotoFromTheMenu(true, activity)
        val clip = ByteArray(3000) { (it % 97).toByte() }
        recordVideo(activity, clip)
        // Taken from the navigation away from the note list: a notice leads to the upload queue.
        val queueNotice = activity.binding.actionNotice
        waitFor { queueNotice.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.capture_queue_notice), (queueNotice.getChildAt(0) as TextView).text.toString())
        // Light words on the notice's dark ground: its message white, its action the primary colour.
        assertEquals(listOf(activity.getColor(R.color.text_inverse), activity.getColor(R.color.primary_500)),
            (0..1).map { (queueNotice.getChildAt(it) as TextView).currentTextColor })
        queueNotice.getChildAt(1).apply { assertTrue(isShown) }.performClick()
        waitFor { activity.findViewById<View>(R.id.rv_notes)!!.isShown }
        assertTrue(activity.navigation.isAtRoot())
        assertEquals(clip.toList(), firstUpload(activity).fileBytes.toList())
    }
}
