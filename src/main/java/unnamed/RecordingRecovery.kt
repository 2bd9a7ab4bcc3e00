/*
 * Turns an interrupted recording session into a note. The session is marked FINALIZING, its chunks
 * are exported to one audio file, and a meeting note is created from that file. WAV output is then
 * queued for optimization; any other format is marked RECOVERED and the session is deleted.
 * Results reach the caller through onDone or onFailure, and both always run on the main
 * dispatcher. A failed export or note save ends the flow early, leaving the session in FINALIZING.
 */
package unnamed

import ai.brironex.BrironexApp
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.withContext

class RecordingRecovery(
    val repository: RecordingSessionManager,
    private val exporter: RecordingExporter,
    noteRepository: NoteRepository,
    val scope: CoroutineScope,
    val lockManager: SessionLockManager,
    private val publishScheduler: (String, String, String, String?) -> Unit,
) {
    val dispatcher: MainCoroutineDispatcher = Dispatchers.Main
    /**
     * Returns the new note id, or null if the save failed. The publish is scheduled only once a
     * note id exists.
     */
    private val noteCreator: suspend (File, String, Long, String) -> String? = { file, title, durationMs, sessionId ->
        // A meeting with highlights keeps its note off the note sync; publishScheduler hands them to its desktop.
        val auid = BrironexApp.requireApp().meetingHighlights.store.readMeeting(sessionId)
            ?.takeIf { it.items.isNotEmpty() && it.recordedAt == null }?.desktop?.account
        SaveRecordingNoteCoroutine(noteRepository, sessionId, file, "", "", null, RecordingMode.MEETING, null, auid != null, title, durationMs).invoke(scope)
            ?.also { noteId -> if (auid != null) publishScheduler(sessionId, auid, noteId, null) }
    }
    /**
     * Asks the note repository whether the saved note is a meeting WAV file.
     */
    private val wavChecker: suspend (String) -> Boolean? = { isMeetingWavFile(noteRepository, it) }
    val recovering = AtomicBoolean(false)

    suspend fun recoverRecording(
        session: RecordingSession,
        onDone: (RecordingRecoveryOutcome) -> Unit,
        onFailure: (String) -> Unit,
    ) {
        val finalizing = repository.updateState(session, CompletionStatus.FINALIZING)
        // A null export means no audio file was produced, so failure is reported before any note
        // is created.
        val export = exporter.exportSession(finalizing, TimeBudget(2))
        if (export == null) {
            AppLog.w("Recording recovery export failed, sessionId=" + session.sessionId)
            withContext(dispatcher) { onFailure(session.sessionId) }
            return
        }
        val file = export.audioFile
        AppLog.i(("\n            录音 session 已导出为最终音频文件\n            sessionId=" + export.sessionId + "\n            chunks=" + export.chunkCount + "\n            output=" + file.absolutePath + "\n            size=" + file.length() + "\n            ").trimIndent())
        // The duration is the sum over the finalizing snapshot's chunks; for example, chunks of
        // 30000 and 12000 ms give 42000.
        val noteId = noteCreator.invoke(file, export.title, finalizing.chunks.sumOf { exporter.chunkDurationMs(it as SessionChunk) }, export.sessionId)
        if (noteId == null) {
            AppLog.w("Recovered recording note create failed, sessionId=" + export.sessionId)
            withContext(dispatcher) { onFailure(export.sessionId) }
            return
        }
        // Falls back to the file extension when the note's format is unknown.
        val isWav = wavChecker(noteId) ?: export.audioFile.extension.equals("wav", ignoreCase = true)
        val sessionId = export.sessionId
        // Uses the in-progress manifest if one exists, otherwise the snapshot returned by the
        // FINALIZING update.
        val current = repository.getManifestInProgress(sessionId)
        val target = current ?: finalizing
        // WAV sessions are kept and marked for optimization, while other formats are closed out
        // and deleted.
        if (isWav) {
            repository.markOptimizationPending(target)
        } else {
            repository.updateState(target, CompletionStatus.RECOVERED)
            repository.deleteSession(sessionId)
        }
        // Completed export files are removed in both branches, once the note exists.
        exporter.deleteCompletedFiles(sessionId)
        AppLog.i("Recovered recording note created, sessionId=" + sessionId + ", noteId=" + noteId)
        withContext(dispatcher) { onDone(RecordingRecoveryOutcome(sessionId, noteId, export.title, isWav)) }
    }

}
