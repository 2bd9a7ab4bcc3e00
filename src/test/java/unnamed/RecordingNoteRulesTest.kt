package unnamed

import ai.brironex.data.db.BrironexDatabase
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import androidx.room.Room
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The swap of a recording note's WAV for its m4a that the background optimisation rests on. */
@RunWith(RobolectricTestRunner::class)
class RecordingNoteRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, BrironexDatabase::class.java).build()
    private val repository = NoteRepository(db.noteDao(), db.collectionDao(), db.favoriteDao(), db.innerLinkDao(), db.subLinkDao(), app)

    @After
    fun close() = db.close()

    private fun recordingNote(id: String, fileName: String): File {
        val file = File(app.filesDir, "notes/$id/$fileName").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(100)) }
        runBlocking {
            db.noteDao().insertNote(NoteEntity(noteId = id, relativePath = "notes/$id/$fileName", absolutePath = file.absolutePath,
                noteType = "Meeting", noteSource = NoteSource.MeetingRecording.value))
        }
        return file
    }

    @Test
    fun wavNoteTakesTheM4aAndOnlyThenLosesItsWav() = runBlocking {
        val wav = recordingNote("s1", "s1.wav")
        val m4a = File(app.cacheDir, "completed/s1.m4a").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(7, 7)) }

        assertTrue(repository.replaceRecordingWavWithM4a("s1", m4a))
        val note = db.noteDao().getNoteById("s1")!!
        assertEquals("notes/s1/s1.m4a", note.relativePath)
        assertEquals(listOf<Byte>(7, 7), File(note.absolutePath).readBytes().toList())
        assertFalse(wav.exists())
        // The note no longer names a WAV, so a second swap changes nothing.
        assertFalse(repository.replaceRecordingWavWithM4a("s1", m4a))
    }

    @Test
    fun missingM4aOrMissingNoteLeavesTheWav() = runBlocking {
        val wav = recordingNote("s2", "s2.wav")
        assertFalse(repository.replaceRecordingWavWithM4a("s2", File(app.cacheDir, "none.m4a")))
        assertFalse(repository.replaceRecordingWavWithM4a("nobody", wav))
        assertTrue(wav.exists())
        assertEquals(wav.absolutePath, db.noteDao().getNoteById("s2")!!.absolutePath)
    }
}
