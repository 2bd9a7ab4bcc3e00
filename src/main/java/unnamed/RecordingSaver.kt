/*
 * Stops the workspace's recording and saves it as a meeting note. The service's notification shows
 * the session finalizing (waiting for the choice when a correction prompt is given), the screen
 * gets the stopped session at once, and then, on the workspace's scope: the prompt is answered,
 * the session's chunks are exported to one audio file, the note is written with the notes typed
 * for the session and the smart-correction choice, the session's files are released (a WAV note's
 * session waits for the background optimisation, which is queued), and the note is scheduled for
 * sync (a meeting with highlights instead hands them and the audio to its desktop through
 * MeetingHighlights.schedulePublishWithRetry). onResult, on the main thread, gets QueuedOutcome with the note id, RetainedOutcome when
 * the export failed (the chunks stay on the phone, for recovery), or FailedOutcome when no note
 * could be written. The service is told to stop last.
 */
package unnamed

import ai.brironex.BrironexApp
import ai.brironex.data.sync.NoteSyncService
import ai.brironex.recording.RecordingOptimizationWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object RecordingSaver {
    @JvmStatic
    fun stopAndSave(
        workspace: ImportSession,
        onSaving: (RecordingSession) -> Unit,
        correction: (suspend () -> SessionStateResult)?,
        onResult: (RecordingSession, SaveOutcome) -> Unit,
    ) {
        val context = workspace.context
        val controller = RecordingController.getOrCreateInstance(context, workspace.scope)
        val notes = controller.getActiveRecordingSessionInfo()?.noteText.orEmpty()
        val mode = controller.mode ?: RecordingMode.MEETING
        val durationMs = controller.elapsedTracker.value
        // The session is held until its note is written, so a recovery that a new screen starts meanwhile leaves it alone.
        val lock = controller.currentSession()?.let { controller.mutex.acquire(it.sessionId, "recording") }
        val session = controller.stop() ?: run { lock?.close(); return }
        RecordingServiceActions.markFinalizing(context, session.sessionId, session.title, durationMs, correction != null)
        onSaving(session)
        workspace.scope.launch {
            val choice = correction?.let { withContext(Dispatchers.Main) { it() } }
            // The choice made, the notification shows the save (RecordingSaveAction's call), unless
            // a recording started while the choice was awaited: the service is that one's now.
            if (correction != null && !controller.isRecording()) RecordingServiceActions.markFinalizing(context, session.sessionId, session.title, durationMs, false)
            // Smart correction: asked and chosen, asked and declined, or left open (null).
            val smartCorrection = when (choice) {
                SessionStateResult.CORRECT -> true
                SessionStateResult.NO_CORRECTION -> false
                else -> null
            }
            val outcome = try { save(workspace, controller, session, notes, mode, smartCorrection, durationMs, lock) } finally { lock?.close() }
            RecordingServiceActions.stopSession(context, session.sessionId)
            withContext(Dispatchers.Main) { onResult(session, outcome) }
        }
    }

    private suspend fun save(
        workspace: ImportSession,
        controller: RecordingController,
        session: RecordingSession,
        notes: String,
        mode: RecordingMode,
        smartCorrection: Boolean?,
        durationMs: Long,
        lock: java.io.Closeable?,
    ): SaveOutcome {
        val export = runCatching { controller.chunkMerger.exportSession(session, TimeBudget(2)) }
            .onFailure { Logger4.w(it, "Recording export failed, sessionId=${session.sessionId}") }.getOrNull()
            ?: return RetainedOutcome
        // A meeting with highlights keeps its note off the note sync: the highlights go with it.
        val highlights = BrironexApp.requireApp().meetingHighlights
        val auid = if (mode == RecordingMode.MEETING) highlights.store.readMeeting(session.sessionId)
            ?.takeIf { it.items.isNotEmpty() && it.recordedAt == null }?.desktop?.account else null
        val noteId = runCatching {
            SaveRecordingNoteCoroutine(workspace.noteRepository(), session.sessionId, export.audioFile, notes, "", session, mode, smartCorrection, auid != null, export.title, durationMs)
                .invoke(workspace.scope)
        }.onFailure { Logger4.w(it, "Recording note not saved, sessionId=${session.sessionId}") }.getOrNull()
            ?: return FailedOutcome
        // A WAV note keeps its session for the background optimisation, which swaps in the m4a.
        val wav = export.audioFile.extension.equals("wav", ignoreCase = true)
        if (wav) controller.sessionStore.markOptimizationPending(session)
        else controller.sessionStore.deleteSession(session.sessionId)
        controller.chunkMerger.deleteCompletedFiles(session.sessionId)
        // Freed before the optimisation is queued, which skips a held session.
        lock?.close()
        controller.savedFilePath.value = workspace.database().noteDao().getNoteById(noteId)?.absolutePath
        if (auid != null) highlights.schedulePublishWithRetry(session.sessionId, auid, noteId, session.language?.code)
        val sync = NoteSyncService.getInstanceOrNull()
        sync?.scheduleNoteIfDirty(noteId)
        if (wav) WorkManager.getInstance(workspace.appContext).enqueueUniqueWork("recording-wav-optimization-now",
            ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.from(RecordingOptimizationWorker::class.java))
        return QueuedOutcome(noteId, if (sync == null || !sync.isBound()) RecordingQueueError.QUEUE_PAUSED else null)
    }
}
