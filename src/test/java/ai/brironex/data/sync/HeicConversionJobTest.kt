package ai.brironex.data.sync

import ai.brironex.BrironexApp
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import unnamed.WorkspaceGraph

/**
 * Job 23: a shared gallery image that needs converting becomes a JPEG in the app's file provider,
 * through the workspace's NoteSyncService (the host decodes no HEIC, so a PNG stands for the
 * picked image); bytes that decode to no image give null, and the caller uploads the original.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HeicConversionJobTest {
    private val app = RuntimeEnvironment.getApplication() as BrironexApp

    @Test
    fun galleryImageIsConvertedToAJpegAndUndecodableBytesGiveNull() {
        val container = WorkspaceGraph.appGraph(app)
        val service = NoteSyncService.getInstance(container.appContext, container.database().noteDao(), container.scope)
        val picked = File(app.cacheDir, "IMG_0001.png")
        picked.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val converted = service.convertHeicToJpeg(Uri.fromFile(picked))!!
        assertEquals("content", converted.scheme)
        val jpeg = app.contentResolver.openInputStream(converted)!!.use { it.readBytes() }
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), jpeg.copyOf(2))
        val decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        assertEquals(40 to 30, decoded.width to decoded.height)

        val broken = File(app.cacheDir, "IMG_0002.heic").apply { writeBytes(ByteArray(64) { 7 }) }
        assertNull(service.convertHeicToJpeg(Uri.fromFile(broken)))
    }
}
