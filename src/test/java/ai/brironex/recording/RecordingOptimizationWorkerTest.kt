package ai.brironex.recording

import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import ai.brironex.data.model.NoteSource
import ai.brironex.R
import androidx.recyclerview.widget.RecyclerView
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
import unnamed.AudioFormat
import unnamed.CompletionStatus
import unnamed.InstanceCache
import unnamed.NoteCardViewHolder
import unnamed.RecordingController
import unnamed.RecordingSession
import unnamed.SessionChunk
import unnamed.WavFileWriter
import unnamed.showTheNoteList
import unnamed.signIn
import unnamed.waitFor

/**
 * A meeting recording that a killed process left behind becomes a note when the
 * app starts, and the WAV optimisation the main screen then queues runs under WorkManager.
 */
@RunWith(RobolectricTestRunner::class)
// A tall screen: the note list lays out every row at once.
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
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
        // A session whose chunk is gone is not recovered: its row shows the failed state's texts.
        val lost = store.createSession("Lost")
        val kept = store.getChunkFile(0, lost.sessionId).apply { writeBytes(ByteArray(100) { 7 }) }
        store.writeManifest(RecordingSession.copy(lost, System.currentTimeMillis(), null,
            listOf(kept.name, "gone.wav").map { SessionChunk(it, 0, 1000, 100, null, 0, 0, true) }, 23))
        signIn("42")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        showTheNoteList(main)
        val list = main.findViewById<RecyclerView>(R.id.rv_notes)!!
        fun lostRow() = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .filterIsInstance<NoteCardViewHolder>().firstOrNull { it.binding.tvTitle.text.toString() == "Lost" }?.binding
        waitFor { lostRow()?.tvSyncStatus?.text?.toString() == main.getString(R.string.sync_status_failed) }
        assertEquals(main.getString(R.string.sync_status_failed), lostRow()!!.tvAudioDurationIdle.text.toString())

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
