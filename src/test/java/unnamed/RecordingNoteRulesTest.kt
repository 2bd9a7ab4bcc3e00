package unnamed

import ai.brironex.data.db.BrironexDatabase
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import androidx.room.Room
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The swap of a recording note's WAV for its m4a, and the optimisation's rules for the sessions it scans. */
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

    @Test
    fun optimisationClosesSessionsWhoseNoteLeftTheWavAndSkipsBusyOnes() = runBlocking {
        val controller = RecordingController(app, CoroutineScope(Dispatchers.IO))
        val store = controller.sessionStore
        fun pendingSession(noteFile: String): String {
            val session = store.createSession("Standup")
            val chunk = store.getChunkFile(0, session.sessionId)
            WavFileWriter(chunk, AudioFormat(16000, 16, 2, 2, 4096)).apply { open(); writeSamples(3200, ByteArray(3200) { 1 }); finish() }
            val withChunk = RecordingSession.copy(session, 0, null, listOf(SessionChunk(chunk.name, 0, 100, chunk.length(), null, 0, 0, true)), 23)
            store.writeManifest(withChunk)
            store.markOptimizationPending(withChunk)
            chunk.copyTo(recordingNote(session.sessionId, noteFile.replace("ID", session.sessionId)), overwrite = true)
            return session.sessionId
        }
        val moved = pendingSession("ID.m4a")
        val busy = pendingSession("ID.wav")
        val recorderLock = controller.mutex.acquire(busy, "recording")!!

        val result = WavOptimizer(store, controller.chunkMerger, repository, controller.mutex).optimizePendingWavs()
        recorderLock.close()

        assertEquals(0, result.attempted)
        // The note already names its m4a: the session is closed and its WAV chunks go.
        assertNull(store.getManifestInProgress(moved))
        assertFalse(store.getSessionDir(moved).exists())
        // A session that another owner holds is left for the next run.
        assertEquals(CompletionStatus.OPTIMIZATION_PENDING, store.getManifestInProgress(busy)!!.state)
    }
}
