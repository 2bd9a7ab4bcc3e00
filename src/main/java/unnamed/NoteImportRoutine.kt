/*
 * Stores a new manual note as a text file plus a database row, and validates a remote request
 * before sending it through the bound desktop client. The note path derives the text file location
 * from the id and writes the content before inserting the row. The remote path checks the method,
 * then its parameters, then the bound desktop, and switches devices when a different target is
 * given.
 */
package unnamed

import ai.brironex.data.db.entity.NoteEntity
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Creates a manual note, writes its content to the note's text file and stores the note.
 */
suspend fun importVoiceMemoNote(
    requestedTitle: String?,
    repository: NoteRepository,
    noteId: String,
    list: List<String>?,
    content: String
) {
    // One timestamp is reused for start, completion and last update, so a new note shows zero
    // duration.
    val startedAtMillis = System.currentTimeMillis()
    // A null, empty or whitespace-only title falls back to the repository default before it is
    // made unique.
    val title = if (requestedTitle.isNullOrBlank()) repository.getDefaultTitle() else requestedTitle
    val uniqueTitle = repository.generateUniqueTitle(title, null)
    val noteDirectory = ListUtils.noteDirectory(repository.context, noteId)
    val noteEntity = NoteEntity(
        id = noteId,
        type = "notes/$noteId",
        tag = noteDirectory.absolutePath,
        name = "Note",
        category = "Manual",
        title = uniqueTitle,
        startedAt = startedAtMillis,
        completedAt = startedAtMillis,
        lastUpdatedAt = startedAtMillis,
        languageTags = list?.takeIf {
            // An empty tag list is stored as null, the same as a missing one.
            it.isNotEmpty()
        })
    val audioFile = ListUtils.noteTextFile(repository.context, noteId)
    // The file is written before the insert, so if writing throws, no row is inserted.
    FileText.write(audioFile, content)
    repository.noteDao.insertNote(noteEntity)
}

/**
 * Checks one remote request and sends it to the bound desktop. When a different target
 * device is given, the client switches to that device first and the request is repeated there.
 *
 * @return Result of the request.
 */
suspend fun importRemoteNote(
    method: String,
    params: JSONObject,
    timeout: RemoteDesktopClient,
    expectedDesktop: String?,
    targetDeviceId: String?,
    connectionToken: Long
): JSONObject? {
    if (method !in RemoteDesktopClient.ALLOWED_METHODS) {
        throw RemoteRequestException("invalid_remote_request")
    }
    if (method == "codingAgent.send") {
        if ((params.opt("sessionId") as? String).isNullOrEmpty()) {
            throw RemoteRequestException("invalid_remote_request")
        }
        // Fails when text is absent, not a string or blank, or when autoApprove is missing or not
        // a Boolean; for example, text "  " gives isBlank() true, and the check throws.
        if ((params.opt("text") as? String)?.isBlank() != false || params.opt("autoApprove") !is Boolean) {
            throw RemoteRequestException("invalid_remote_request")
        }
    }
    if (timeout.boundDesktopId.isEmpty()) {
        throw RemoteRequestException("desktop_unbound")
    }
    // Without an expected desktop the target device has to match the bound one.
    val expected = expectedDesktop ?: targetDeviceId
    // Example: bound "A", expectedDesktop null and target "B" give expected "B", which throws
    // desktop_changed. Only expectedDesktop "A" with target "B" reaches the switch below.
    if (expected != null && expected != timeout.boundDesktopId) {
        throw RemoteRequestException("desktop_changed")
    }
    if (targetDeviceId == null || targetDeviceId == timeout.boundDesktopId) {
        return timeout.send(
            connectionToken,
            targetDeviceId,
            RemoteRequestTask(method, params, connectionToken, null, 3)
        )
    }
    timeout.close(timeout.activeSession)
    val forwardedTimeout = RemoteDesktopClient.switchTo(timeout, targetDeviceId)
    return withContext(forwardedTimeout.dispatcher) {
        importRemoteNote(
            method = method,
            params = params,
            timeout = forwardedTimeout,
            expectedDesktop = targetDeviceId,
            targetDeviceId = targetDeviceId,
            connectionToken = connectionToken
        )
    }
}
