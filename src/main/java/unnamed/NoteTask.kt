/*
 * Starts meeting-highlight generation for a note on the desktop it came from. It checks the
 * desktop, loads the recording, checks its size, marks the note pending, then runs the request
 * exclusively. It also holds an editor-session check and a response resolver.
 */
package unnamed

import ai.brironex.BrironexApp
import ai.brironex.data.model.NoteSource
import ai.brironex.ui.editor.NativeBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * True only when both the loaded value and the native id match.
 */
suspend fun isSameEditorSession(
    session: EditorSessionHandle,
    expectedValue: String,
    expectedNativeId: String,
): Boolean = session.load() == expectedValue && NativeBridge.currentId() == expectedNativeId

suspend fun noteTask(
    note: HighlightRecord,
    source: DesktopKey,
): Any? {
    val app: BrironexApp = source.app
    if (note.desktopId != source.desktopId) {
        error("Reconnect the original meeting highlights desktop")
    }

    val repository = app.noteRepository
    val quirkId = note.noteId
    // The lookup runs on the IO dispatcher; a missing recording throws.
    val recording = withContext(Dispatchers.IO) { repository.findMeetingRecording(quirkId) }
        ?: error("Required value was null.")
    val fileSize = recording.file.length()
    // Size must be 1 byte to 256 MiB inclusive: 268,435,456 passes, while 268,435,457 or an empty
    // file fails.
    check(1L <= fileSize && fileSize < 256L * 1024L * 1024L + 1L) {
        "Check failed."
    }

    repository.noteDao.updateNoteState(quirkId, NoteSource.MeetingRecording.value, NoteContent.Pending)

    // A fresh object, used both as the exclusivity key and inside the request.
    val identity = Any()
    return app.remoteAccess.runExclusive(
        identity,
        MeetingHighlightsRequest(note.desktopId, source, note, recording, identity, null),
    )
}

suspend fun resolveResponse(
    source: ResponseSource,
    query: String,
    target: ResponseTarget,
): ResolvedResponse {
    val response = source.fetch(query, target.key)
    // The path is built from the query alone; the last two fields stay null.
    return ResolvedResponse(response, ResponsePath(query), null, null)
}
