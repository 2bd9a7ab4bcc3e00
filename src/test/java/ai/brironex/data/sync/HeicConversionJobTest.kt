package ai.brironex.data.sync

import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import unnamed.WorkspaceGraph
import unnamed.signIn
import unnamed.waitFor

/**
 * The HEIC conversion of picked and shared images (the share path converts; the picker's upload is in
 * CameraCaptureJobsTest), up to the image notes that the sync sends (real image decoding needs the native graphics
 * mode, and NoteSyncJobTest, whose sync stand-in lives in the other mode, shows image notes going
 * up): gallery images shared to the main screen, of which one that needs converting is stored as a
 * JPEG (the host decodes no HEIC, so a PNG stands for the picked image) and one whose bytes decode
 * to no image is stored as it is.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HeicConversionJobTest {
    private val app = RuntimeEnvironment.getApplication() as BrironexApp
    private val dao get() = WorkspaceGraph.appGraph(app).database().noteDao()

    /** The file of the note made from [uri], once there is one. */
    private fun storedFileOf(uri: Uri): File {
        fun stored() = runBlocking { dao.findByResourcePaths(listOf(uri.toString())) }.singleOrNull()?.absolutePath?.let(::File)
        waitFor { stored() != null }
        return stored()!!
    }

    private fun size(file: File) = BitmapFactory.decodeFile(file.path).let { it.width to it.height }

    @Test
    fun sharedGalleryImagesAreConvertedToJpegOrKeptAsTheyAre() {
        signIn("42")
        val picked = File(app.cacheDir, "IMG_0001.heic")
        picked.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val broken = File(app.cacheDir, "IMG_0002.heic").apply { writeBytes(ByteArray(64) { 7 }) }
        val (pickedUri, brokenUri) = listOf(picked, broken).map { FileProvider.getUriForFile(app, app.packageName + ".fileprovider", it) }
        val share = Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/heic")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(pickedUri, brokenUri))
        Robolectric.buildActivity(MainActivity::class.java, share).setup()

        val converted = storedFileOf(pickedUri)
        assertEquals("IMG_0001.jpg", converted.name)
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), converted.readBytes().copyOf(2))
        assertEquals(40 to 30, size(converted))
        assertArrayEquals(broken.readBytes(), storedFileOf(brokenUri).readBytes())
    }
}
