package ai.brironex.recording

import ai.brironex.BrironexApp
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import android.os.Looper
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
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

/** Job 33: WorkManager runs the WAV optimisation over a meeting recording that waits for it. */
@RunWith(RobolectricTestRunner::class)
class RecordingOptimizationWorkerTest {
    @Test
    fun workerKeepsTheMeetingWavForALaterRunWithoutAnAacEncoder() = runBlocking {
        val app = RuntimeEnvironment.getApplication() as BrironexApp
        val workspace = InstanceCache.get(app)
        val store = RecordingController.getOrCreateInstance(workspace.context, workspace.scope).sessionStore
        var session = store.createSession("Standup")
        val chunks = (0 until 2).map { i ->
            val file = store.getChunkFile(i, session.sessionId)
            WavFileWriter(file, AudioFormat(16000, 16, 2, 2, 4096)).apply { open(); writeSamples(32000, ByteArray(32000) { (it % 50).toByte() }); finish() }
            SessionChunk(file.name, 0, 1000, file.length(), null, 0, 0, true)
        }
        session = RecordingSession.copy(session, System.currentTimeMillis(), null, chunks, 23)
        store.writeManifest(session)
        store.markOptimizationPending(session)
        val id = session.sessionId
        val wav = File(app.filesDir, "notes/$id/$id.wav").apply { parentFile!!.mkdirs() }
        store.getChunkFile(0, id).copyTo(wav)
        app.database.noteDao().insertNote(NoteEntity(noteId = id, relativePath = "notes/$id/$id.wav", absolutePath = wav.absolutePath,
            noteType = "Meeting", noteSource = NoteSource.MeetingRecording.value))
        // As RecordingSaver queues it once the note is saved.
        val request = OneTimeWorkRequest.Builder(RecordingOptimizationWorker::class.java).build()
        val workManager = WorkManager.getInstance(app)
        workManager.enqueueUniqueWork("recording-wav-optimization-now", ExistingWorkPolicy.REPLACE, request).result.get()
        var info = workManager.getWorkInfoById(request.id).get()
        while (!info!!.state.isFinished) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            info = workManager.getWorkInfoById(request.id).get()
        }

        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        val note = app.database.noteDao().getNoteById(id)!!
        // No AAC encoder on this host: the WAV chunks are merged instead, so the note keeps its WAV,
        // the session waits for the next run and the highlights are not told of a change.
        assertEquals(wav.absolutePath, note.absolutePath)
        assertTrue(wav.isFile && store.getChunkFile(1, id).isFile)
        assertEquals(CompletionStatus.OPTIMIZATION_PENDING, store.getManifestInProgress(id)!!.state)
        assertFalse(File(app.cacheDir, "recordings/completed/$id.wav").exists())
        assertEquals(0, app.meetingHighlights.changes.value)
    }
}
