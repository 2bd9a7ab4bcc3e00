/*
 * Turns a finished recording session into a saved note, then winds the session down, running as a
 * suspend lambda on a coroutine scope. It saves temporary audio when needed, creates the note on
 * the IO dispatcher, and works out whether the result is empty. It then finalizes the session,
 * updates the UI on Main, and does follow-up sync or audio work only when a note exists. The
 * completion callback always runs last on Main.
 */
package unnamed

import ai.brironex.data.sync.NoteSyncService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveMeetingNoteCoroutine(
    private val meetingSession: MeetingSession,
    private val recordingSession: RecordingSession,
    private val audioTrackHolder: AudioTrackHolder,
    private val stopRequest: StopRequest,
    private val activityContext: ActivityContext2,
    private val onComplete: Function2<Any?, Any?, Any?>,
    private val appConfig: AppConfig
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Set inside runCatching and read afterwards; it stays false when saving is skipped or
        // throws, which sends a created note to sync scheduling instead of the pending-audio
        // flush.
        var tempAudioSaved = false

        // Any exception from saving audio or creating the note is logged and becomes a null
        // noteId, so every later step still runs.
        val noteId = runCatching {
            // Save temp audio if it's a meeting and saving is not turned off
            if (meetingSession.type == RecordingType.MEETING && !stopRequest.app.settings.saveAudioDisabled) {
                tempAudioSaved = audioTrackHolder.saveTempAudio(
                    meetingSession.sessionId,
                    meetingSession.title,
                    meetingSession.timestamp,
                    meetingSession.meetingInfo?.id,
                    meetingSession.autoSummary
                )
            }

            val repository = stopRequest.noteRepository()
            withContext(
                Dispatchers.IO,
                CreateNoteAction(
                    repository,
                    meetingSession.sessionId,
                    meetingSession.audioFile,
                    meetingSession.transcript,
                    meetingSession.folderId,
                    meetingSession.meetingInfo,
                    meetingSession.type,
                    meetingSession.autoSummary,
                    tempAudioSaved,
                    meetingSession.title,
                    meetingSession.timestamp
                )
            )
        }.onFailure {
            Logger2.e(it, "Failed to create recording note, sessionId=" + meetingSession.sessionId)
        }.getOrNull()

        // Falls back to the session's own value when there is no note or no answer for it
        val isEmpty = if (noteId == null) {
            meetingSession.isEmpty
        } else {
            withContext(Dispatchers.IO, UpdateNoteAction(stopRequest.noteRepository(), noteId))
                ?: meetingSession.isEmpty
        }

        // The first argument tells the finalize step whether a note was actually created.
        withContext(
            Dispatchers.IO,
            FinalizeSessionAction(noteId != null, recordingSession, meetingSession.sessionId, isEmpty)
        )

        withContext(Dispatchers.Main, MeetingUiAction(activityContext, meetingSession))

        if (noteId != null) {
            // A note with saved temp audio goes through the pending flush; otherwise the note is
            // scheduled for sync if dirty, never both.
            if (tempAudioSaved) {
                AudioTrackHolder.flushPending(audioTrackHolder)
            } else {
                NoteSyncService.getInstance(
                    stopRequest.app,
                    stopRequest.database().noteDao(),
                    stopRequest.syncScope
                ).scheduleNoteIfDirty(noteId)
            }
            if (!isEmpty) {
                ImageFactory.refresh(activityContext)
            }
        }

        // Runs even when noteId is null, so the callback must handle a failed save.
        withContext(Dispatchers.Main, CoroutineTask2(onComplete, appConfig, noteId, meetingSession))
    }
}
