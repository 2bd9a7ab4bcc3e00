/*
 * Finishes a recording session once its audio file exists. It creates a note from the file,
 * records the outcome on the session and ends the service session, then starts sync, WAV
 * optimization and transcoding work. Each step still runs when note creation fails; the note id is
 * then null.
 */
package unnamed

import ai.brironex.BrironexApp
import ai.brironex.data.sync.NoteSyncService
import ai.brironex.recording.RecordingOptimizationWorker
import ai.brironex.service.RecordingService
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.lang.ref.WeakReference

class RecordingNoteFinalizer(
    private val sessionInfo: SavedFile,
    private val noteDatabase: RecordingManager,
    private val context: Context,
    private val syncService: NoteSyncService,
    private val app: BrironexApp,
    private val file: File,
    private val reference: WeakReference<Any>,
    private val sessionId: String
) {
    suspend fun finalizeNote() {
        val result = runCatching {
            withContext(Dispatchers.IO, MeetingRecordingImporter(app.noteRepository, sessionInfo.sessionId, file, sessionInfo.name, sessionInfo.timestamp))
        }
        result.exceptionOrNull()?.let { exception ->
            AppLogger.instance.e(exception, "Failed to create recording note, sessionId=${sessionInfo.sessionId}")
        }
        val noteId = result.getOrNull()
        // When a note exists, the WAV lookup result is used, and the session's stored flag applies
        // only if that lookup returns null; without a note, the stored flag is used.
        val wavDeleted = noteId?.let {
            withContext(Dispatchers.IO, LoadMeetingWavFile(app.noteRepository, it, 1)) ?: sessionInfo.wavDeleted
        } ?: sessionInfo.wavDeleted
        withContext(Dispatchers.IO, RecordingSessionUpdate(noteId != null, noteDatabase, sessionInfo.sessionId, wavDeleted))
        RecordingService.finishSession(context, sessionInfo.sessionId)
        noteId?.let { syncService.scheduleNoteIfDirty(it) }
        // Optimization is queued under a fixed unique name only when a note exists and its WAV
        // file has not been deleted.
        if (noteId != null && !wavDeleted) {
            val workRequest = WorkRequestFactory(RecordingOptimizationWorker::class.java).build()
            NamedWorkContinuation(WorkChain.getInstance(context), "recording-wav-optimization-now", listOf(workRequest)).enqueue()
        }
        withContext(Dispatchers.Main, SegmentTranscodeTask(reference, noteId, sessionId, 2))
    }
}
