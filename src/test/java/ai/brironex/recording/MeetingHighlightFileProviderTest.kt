package ai.brironex.recording

import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The provider that the manifest registers shares meeting highlight photos, and those alone. */
@RunWith(RobolectricTestRunner::class)
class MeetingHighlightFileProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun servesHighlightPhotosAndRefusesOtherFiles() {
        val info = app.packageManager.resolveContentProvider("ai.brironex.meetinghighlights", 0)!!
        Robolectric.buildContentProvider(MeetingHighlightFileProvider::class.java).create(info)
        val photo = File(app.filesDir, "recordings/meeting-highlights/m1/slide.jpg")
        photo.parentFile!!.mkdirs()
        photo.writeBytes(byteArrayOf(1, 2, 3))

        val uri = FileProvider.getUriForFile(app, "ai.brironex.meetinghighlights", photo)
        // The provider finds the photo behind the uri: its name and its size on disk.
        app.contentResolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("slide.jpg", it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            assertEquals(3L, it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }

        val other = File(app.filesDir, "notes.db").apply { writeText("x") }
        val refused = runCatching { FileProvider.getUriForFile(app, "ai.brironex.meetinghighlights", other) }
        assertEquals(IllegalArgumentException::class.java, refused.exceptionOrNull()?.javaClass)
    }
}
