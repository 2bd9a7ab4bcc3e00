package ai.brironex.recording

import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import ai.brironex.data.model.NoteSource
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AudioFormat
import unnamed.CompletionStatus
import unnamed.InstanceCache
import unnamed.RecordingController
import unnamed.RecordingSession
import unnamed.SessionChunk
import unnamed.WavFileWriter
import unnamed.waitFor

/**
 * Jobs 32 and 33: a meeting recording that a killed process left behind becomes a note when the
 * app starts, and the WAV optimisation the main screen then queues runs under WorkManager.
 */
@RunWith(RobolectricTestRunner::class)
class RecordingOptimizationWorkerTest {
    @Test
    fun anInterruptedRecordingBecomesANoteAtStartAndItsOptimisationRuns() {
        val app = RuntimeEnvironment.getApplication() as BrironexApp
        val workspace = InstanceCache.get(app)
        val store = RecordingController.getOrCreateInstance(workspace.context, workspace.scope).sessionStore
        val session = store.createSession("Standup")
        val chunks = (0 until 2).map { i ->
            val file = store.getChunkFile(i, session.sessionId)
            WavFileWriter(file, AudioFormat(16000, 16, 2, 2, 4096)).apply { open(); writeSamples(32000, ByteArray(32000) { (it % 50).toByte() }); finish() }
            SessionChunk(file.name, 0, 1000, file.length(), null, 0, 0, true)
        }
        store.writeManifest(RecordingSession.copy(session, System.currentTimeMillis(), null, chunks, 23))
        val id = session.sessionId
        Robolectric.buildActivity(MainActivity::class.java).setup()

        val workManager = WorkManager.getInstance(app)
        fun work() = workManager.getWorkInfosForUniqueWork("recording-wav-optimization-now").get().singleOrNull()
        waitFor { work()?.state?.isFinished == true }
        assertEquals(WorkInfo.State.SUCCEEDED, work()!!.state)
        val note = runBlocking { app.database.noteDao().getNoteById(id) }!!
        assertEquals(NoteSource.MeetingRecording.value, note.noteSource)
        // No AAC encoder on this host: the WAV chunks are merged instead, so the note keeps its WAV,
        // the session waits for the next run and the highlights are not told of a change.
        assertTrue(note.absolutePath.endsWith(".wav") && File(note.absolutePath).isFile)
        assertEquals(CompletionStatus.OPTIMIZATION_PENDING, store.getManifestInProgress(id)!!.state)
        assertFalse(File(app.cacheDir, "recordings/completed/$id.wav").exists())
        assertEquals(0, app.meetingHighlights.changes.value)
    }
}
