/*
 * Handles the note requests that the editor's web page sends over NativeBridge. Each handler reads
 * named values from a JSON params object, calls the note repository (mostly on the IO dispatcher)
 * and answers through bridge.callback with the request's callbackId, built with bridge.success or
 * bridge.failed. Thrown errors are caught and mostly logged through AppLog, and the page gets a
 * short failure message instead. NoteBridgeRoutine picks a handler by an integer kind and runs it
 * as a coroutine body. Top-level functions cover the processed flag, recording results and writing
 * a previewed file into the app cache.
 */
package unnamed

import ai.brironex.R
import ai.brironex.data.model.NoteItem
import ai.brironex.ui.editor.NativeBridge
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.util.Base64
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import org.json.JSONObject

/**
 * Binds one request's params, bridge and callbackId, so every reply from any of its handlers goes
 * to that same callback id.
 */
class NoteBridgeContinuation(
    private val params: JSONObject,
    private val bridge: NativeBridge,
    private val callbackId: String
) {

    // ---- onSummarize ----

    suspend fun onSummarize() {
        try {
            // The note is only looked up here. A found note is answered with an empty success map,
            // and a null one with "Note not found" and 404. An absent noteId key makes getString
            // throw, which ends in "Summarize failed".
            val noteId = params.getString("noteId")
            val note = bridge.noteRepository.getNoteItemById(noteId)
            if (note == null) {
                bridge.callback(callbackId, bridge.failed("Note not found", 404))
                return
            }
            bridge.callback(callbackId, bridge.success(emptyMap<String, Any?>()))
        } catch (e: Exception) {
            AppLog.e(e, "onSummarize error")
            bridge.callback(callbackId, bridge.failed("Summarize failed"))
        }
    }

    // ---- onChangeFavorited ----

    suspend fun onChangeFavorited() {
        try {
            val noteId = params.getString("noteId")
            // getString throws for an absent key, which is caught below as "Operation failed".
            // This check only catches a key that is present but holds an empty string.
            if (noteId.isEmpty()) {
                bridge.callback(callbackId, bridge.failed("Missing noteId parameter"))
                return
            }

            // Without this check, optBoolean would read an absent key as false and set the note to
            // not favorited.
            if (!params.has("isFavorited")) {
                bridge.callback(callbackId, bridge.failed("Missing favorite status parameter"))
                return
            }

            // optBoolean also accepts the strings "true" and "false" in any case. Any other value
            // becomes false.
            val isFavorited = params.optBoolean("isFavorited")
            val note = withContext(Dispatchers.IO) {
                bridge.noteRepository.setNoteFavoriteItem(noteId, isFavorited)
            }

            // A null from the repository is reported as "Note not found" with no status code,
            // unlike onSummarize's 404.
            if (note != null) {
                bridge.callback(callbackId, bridge.success(emptyMap<String, Any?>()))
            } else {
                bridge.callback(callbackId, bridge.failed("Note not found"))
            }
        } catch (e: Exception) {
            AppLog.e(e, "onChangeFavorited error")
            bridge.callback(callbackId, bridge.failed("Operation failed"))
        }
    }

    // ---- onDelete ----

    suspend fun onDelete() {
        try {
            val noteId = params.getString("noteId")
            // The deletion runs on the IO dispatcher. The success reply is then posted through
            // runOnUi, while a failure reply is sent from the catch block on the calling context.
            withContext(Dispatchers.IO) {
                deleteNoteEverywhere(noteId, bridge.noteRepository)
            }
            bridge.activity.runOnUi {
                bridge.callback(callbackId, bridge.success(emptyMap<String, Any?>()))
            }
        } catch (e: Exception) {
            AppLog.e(e, "onDelete error")
            bridge.callback(callbackId, bridge.failed("Delete failed"))
        }
    }

    // ---- onCreateNote ----

    suspend fun onCreateNote() {
        try {
            // The fallback, the localized collection_notes string, applies only when the title key
            // is absent. The id that createCollection returns goes back to the page as noteId.
            val title = params.optString("title", bridge.activity.getString(R.string.collection_notes))
            val noteId = bridge.noteRepository.createCollection(title)
            bridge.callback(callbackId, bridge.success(mapOf("noteId" to noteId)))
        } catch (e: Exception) {
            AppLog.e(e, "onCreateNote error")
            bridge.callback(callbackId, bridge.failed("Create failed"))
        }
    }

    /**
     * Both ids are read with optString, so an absent key gives "" and gets the "Missing
     * parameters" reply instead of a thrown JSONException.
     */
    suspend fun addNoteToCollection() {
        try {
            val collectionId = params.optString("collectionId", "")
            val noteId = params.optString("noteId", "")
            if (collectionId.isEmpty() || noteId.isEmpty()) {
                bridge.callback(callbackId, bridge.failed("Missing parameters"))
                return
            }
            val ok = withContext(Dispatchers.IO) {
                // The call is package-qualified so that it names the top-level function in unnamed
                // and not this member of the same name. Note the argument order here: collectionId
                // comes before noteId.
                unnamed.addNoteToCollection(bridge.noteRepository, collectionId, noteId)
            }
            if (ok) {
                bridge.callback(callbackId, bridge.success(emptyMap<String, Any?>()))
            } else {
                bridge.callback(callbackId, bridge.failed("Add failed"))
            }
        } catch (e: Exception) {
            AppLog.e(e, "addNoteToCollection error")
            bridge.callback(callbackId, bridge.failed("Add failed"))
        }
    }

    suspend fun removeNoteFromCollection() {
        try {
            val collectionId = params.optString("collectionId", "")
            val noteId = params.optString("noteId", "")
            if (collectionId.isEmpty() || noteId.isEmpty()) {
                bridge.callback(callbackId, bridge.failed("Missing parameters"))
                return
            }
            val ok = withContext(Dispatchers.IO) {
                // This repository call takes noteId first and collectionId second, the reverse of
                // the addNoteToCollection call above.
                bridge.noteRepository.removeNoteFromCollection(noteId, collectionId)
            }
            if (ok) {
                bridge.callback(callbackId, bridge.success(emptyMap<String, Any?>()))
            } else {
                bridge.callback(callbackId, bridge.failed("Remove failed"))
            }
        } catch (e: Exception) {
            AppLog.e(e, "removeNoteFromCollection error")
            bridge.callback(callbackId, bridge.failed("Remove failed"))
        }
    }

    suspend fun getAddedCollections() {
        try {
            val noteId = params.getString("noteId")
            val collections = withContext(Dispatchers.IO) {
                bridge.noteRepository.getAddedCollections(noteId)
            }
            // Each repository item is turned into a map by bridge.toJsMap, and the list is
            // returned under "data".
            val list = collections.map { bridge.toJsMap(it) }
            bridge.callback(callbackId, bridge.success(mapOf("data" to list)))
        } catch (e: Exception) {
            AppLog.e(e, "getAddedCollections error")
            bridge.callback(callbackId, bridge.failed("Query failed"))
        }
    }

    suspend fun getCollections() {
        try {
            val query = params.optString("query", "")
            // A blank query skips the repository and returns an empty page with total and pageSize
            // both 0.
            if (query.isEmpty()) {
                bridge.callback(callbackId, bridge.success(mapOf(
                    "data" to emptyList<Any>(),
                    "meta" to mapOf("total" to 0, "pageSize" to 0)
                )))
                return
            }
            // The search covers both Note and Collection items and asks for page 1 with at most 50
            // entries.
            val types = listOf("Note", "Collection")
            val collections = withContext(Dispatchers.IO) {
                bridge.noteRepository.searchNotes(query, types, 1, 50)
            }
            val list = collections.map { bridge.toJsMap(it) }
            // total and pageSize both report how many items this single page returned. For
            // example, 12 results give total 12 and pageSize 12, with no wider count.
            bridge.callback(callbackId, bridge.success(mapOf(
                "data" to list,
                "meta" to mapOf("total" to collections.size, "pageSize" to collections.size)
            )))
        } catch (e: Exception) {
            AppLog.e(e, "getCollections error")
            bridge.callback(callbackId, bridge.failed("Query failed"))
        }
    }

    suspend fun addSublink() {
        try {
            // The two ids fail in different ways. An absent noteId throws in getString and ends in
            // "Add failed", while an absent linkId becomes "" and gets "Missing parameters".
            val parentNoteId = params.getString("noteId")
            val linkedNoteId = params.optString("linkId", "")
            if (parentNoteId.isEmpty() || linkedNoteId.isEmpty()) {
                bridge.callback(callbackId, bridge.failed("Missing parameters"))
                return
            }
            val ok = withContext(Dispatchers.IO) {
                addSubLink(bridge.noteRepository, parentNoteId, linkedNoteId)
            }
            if (ok) {
                bridge.callback(callbackId, bridge.success(emptyMap<String, Any?>()))
            } else {
                bridge.callback(callbackId, bridge.failed("Add failed"))
            }
        } catch (e: Exception) {
            AppLog.e(e, "addSublink error")
            bridge.callback(callbackId, bridge.failed("Add failed"))
        }
    }

    suspend fun deleteSublink() {
        try {
            // The same split holds as in addSublink: an absent noteId ends in "Delete failed" from
            // the catch, and an absent or empty linkId gets "Missing parameters".
            val parentNoteId = params.getString("noteId")
            val linkedNoteId = params.optString("linkId", "")
            if (parentNoteId.isEmpty() || linkedNoteId.isEmpty()) {
                bridge.callback(callbackId, bridge.failed("Missing parameters"))
                return
            }
            val ok = withContext(Dispatchers.IO) {
                deleteSubLink(bridge.noteRepository, parentNoteId, linkedNoteId)
            }
            if (ok) {
                bridge.callback(callbackId, bridge.success(emptyMap<String, Any?>()))
            } else {
                bridge.callback(callbackId, bridge.failed("Delete failed"))
            }
        } catch (e: Exception) {
            AppLog.e(e, "deleteSublink error")
            bridge.callback(callbackId, bridge.failed("Delete failed"))
        }
    }

    suspend fun addInlink() {
        try {
            val noteId = params.getString("noteId")
            val inlinkId = params.optString("linkId", "")
            if (noteId.isEmpty() || inlinkId.isEmpty()) {
                bridge.callback(callbackId, bridge.failed("Missing parameters"))
                return
            }
            val ok = withContext(Dispatchers.IO) {
                // noteId and linkId are passed to addInnerLink in that order. A false result is
                // reported with the same "Add failed" message as a thrown error.
                addInnerLink(bridge.noteRepository, noteId, inlinkId)
            }
            if (ok) {
                bridge.callback(callbackId, bridge.success(emptyMap<String, Any?>()))
            } else {
                bridge.callback(callbackId, bridge.failed("Add failed"))
            }
        } catch (e: Exception) {
            AppLog.e(e, "addInlink error")
            bridge.callback(callbackId, bridge.failed("Add failed"))
        }
    }

    suspend fun deleteInlink() {
        try {
            val noteId = params.getString("noteId")
            val inlinkId = params.optString("linkId", "")
            if (noteId.isEmpty() || inlinkId.isEmpty()) {
                bridge.callback(callbackId, bridge.failed("Missing parameters"))
                return
            }
            val ok = withContext(Dispatchers.IO) {
                // Mirrors addInlink with deleteInnerLink. A false result and a thrown error both
                // give "Delete failed".
                deleteInnerLink(bridge.noteRepository, noteId, inlinkId)
            }
            if (ok) {
                bridge.callback(callbackId, bridge.success(emptyMap<String, Any?>()))
            } else {
                bridge.callback(callbackId, bridge.failed("Delete failed"))
            }
        } catch (e: Exception) {
            AppLog.e(e, "deleteInlink error")
            bridge.callback(callbackId, bridge.failed("Delete failed"))
        }
    }

    suspend fun getInlinks() {
        try {
            val noteId = params.getString("noteId")
            // Only an empty string reaches this check, because an absent key has already thrown in
            // getString.
            if (noteId.isEmpty()) {
                bridge.callback(callbackId, bridge.failed("Missing noteId parameter"))
                return
            }
            val links = withContext(Dispatchers.IO) {
                bridge.noteRepository.getInlinks(noteId)
            }
            val list = links.map { bridge.toJsMap(it) }
            bridge.callback(callbackId, bridge.success(mapOf("data" to list)))
        } catch (e: Exception) {
            AppLog.e(e, "getInlinks error")
            bridge.callback(callbackId, bridge.failed("Query failed"))
        }
    }

    suspend fun getSublinks() {
        try {
            val noteId = params.getString("noteId")
            if (noteId.isEmpty()) {
                bridge.callback(callbackId, bridge.failed("Missing noteId parameter"))
                return
            }
            // Absent keys give page 1 with 10 items. optInt also parses numeric strings such as
            // "2", and falls back to the default for anything it cannot read as a number.
            val pageNum = params.optInt("pageNumber", 1)
            val pageSize = params.optInt("pageSize", 10)
            // Result pairs the page's notes with the total count
            val result = withContext(Dispatchers.IO) {
                NoteLinksPageLoader(pageNum, pageSize, bridge.noteRepository, noteId).load()
            }
            val list = result.first.map { bridge.toJsMap(it) }
            // Unlike getCollections, total is placed at the top level of the reply and not inside
            // a "meta" map.
            bridge.callback(callbackId, bridge.success(mapOf("data" to list, "total" to result.second)))
        } catch (e: Exception) {
            AppLog.e(e, "getSublinks error")
            bridge.callback(callbackId, bridge.failed("Query failed"))
        }
    }

    // ---- previewFile ----

    suspend fun saveDownloadedFile() {
        // Every preview file lands below this cache directory. downloadDesktopFile adds a fresh
        // folder for each call beneath it.
        val desktopDir = File(bridge.activity.cacheDir, "desktop-downloads")
        try {
            // downloadDesktopFile takes the whole params object and a target under the app cache. An
            // InvalidDataException from it becomes "Invalid data" rather than a save error.
            val tempFile = downloadDesktopFile(desktopDir, params)
            try {
                val currentScreen = bridge.activity.pageName
                // These screens take the file as a draft attachment instead of presenting it
                if (currentScreen == "upload-followup" || currentScreen == "chat" || currentScreen == "workspace") {
                    bridge.presentDraftAttachment(tempFile)
                } else {
                    bridge.presentDownloaded(tempFile)
                }
                // The success payload here is a JSONObject with status "completed", while the
                // other handlers send maps.
                bridge.callback(callbackId, bridge.success(JSONObject().put("status", "completed")))
            } catch (e: Exception) {
                // Presenting failed after the download succeeded, so the directory holding the temp file
                // is removed. A file with no parent leaves nothing to remove.
                FileUtils.deleteQuietly(tempFile.parentFile)
                bridge.callback(callbackId, bridge.failed("Cannot open file: " + e.message))
            }
        } catch (e: InvalidDataException) {
            // This catch must stay ahead of the general Exception catch, or bad base64 would be
            // reported as "Cannot save file".
            bridge.callback(callbackId, bridge.failed("Invalid data"))
        } catch (e: CancellationException) {
            // On the JVM, kotlinx's CancellationException is this same java.util.concurrent class.
            // Rethrowing it lets coroutine cancellation propagate without sending a failure reply.
            throw e
        } catch (e: Exception) {
            bridge.callback(callbackId, bridge.failed("Cannot save file: " + e.message))
        }
    }
}

/** The page's data for previewFile could not be read as a file. */
class InvalidDataException : Exception()

/**
 * The file the page hands over for preview: "data" (base64, or a data URL) written under "name"
 * in a folder of its own below dir, so that removing the folder removes just this file.
 */
private suspend fun downloadDesktopFile(dir: File, params: JSONObject): File = withContext(Dispatchers.IO) {
    val bytes = try {
        // substringAfter returns the whole string when there is no comma. So
        // "data:application/pdf;base64,QUJD" decodes "QUJD", and a bare "QUJD" decodes as is. Bad
        // base64 throws IllegalArgumentException from Base64.decode.
        Base64.decode(params.getString("data").substringAfter(","), Base64.DEFAULT)
    } catch (e: IllegalArgumentException) {
        throw InvalidDataException()
    }
    /**
     * Any path in the name is stripped to its last segment. For example, "C:\tmp\a.pdf" becomes
     * "a.pdf", and "docs/" becomes "", which is then replaced by "file". An absent name key throws
     * JSONException, which the caller reports as "Cannot save file".
     */
    val name = params.getString("name").replace('\\', '/').substringAfterLast('/').ifBlank { "file" }
    /**
     * The random UUID folder keeps two downloads with the same name apart.
     */
    val folder = File(dir, UUID.randomUUID().toString())
    /**
     * The result of mkdirs is not checked. If the folder cannot be made, writeBytes throws an
     * IOException, which reaches the caller's general catch.
     */
    folder.mkdirs()
    File(folder, name).apply { writeBytes(bytes) }
}

// Moved from NoteBridgeRoutine.kt (whose other two handlers stay out of the build): the bridge's
// processed-flag and recording-results handlers, and the routine that starts the handlers above.
/**
 * Aktualisiert den Bearbeitungsstatus einer Notiz und meldet das Ergebnis an den Callback.
 */
suspend fun changeProcessedState(bridge: NativeBridge, callbackId: String, json: JSONObject) {
    try {
        val noteId = json.getString("noteId")
        // A missing processed key counts as true. A missing noteId makes getString throw, which
        // ends in the generic failure.
        val processed = json.optBoolean("processed", true)
        val repository = bridge.noteRepository

        // The processed flag is written before the note is looked up, so a found note already
        // carries the new value.
        repository.setProcessed(noteId, processed)

        val note = bridge.noteRepository.findNote(noteId)
        if (note == null) {
            // Reached after setProcessed has already run for this id.
            bridge.callback(callbackId, bridge.failed("Note not found", 404))
            return
        }

        // BridgeMessageAction receives the new processed value and is started through runOnUi. The
        // success reply is sent after that runOnUi call.
        bridge.activity.runOnUi { BridgeMessageAction(bridge, processed).invoke() }
        bridge.callback(callbackId, bridge.success(emptyMap<String, Any?>()))
    } catch (e: Exception) {
        AppLog.logger.e(e, "onChangeProcessed error")
        bridge.callback(callbackId, bridge.failed("Operation failed"))
    }
}

/**
 * Fordert die Aufnahme-Ergebnisse an, sofern das angemeldete Konto noch übereinstimmt;
 * sonst wird ein Fehler an den Callback gemeldet.
 */
suspend fun requestRecordingResults(bridge: NativeBridge, callbackId: String, requestId: String, accountId: String?, flag: Boolean) {
    // The note is looked up only when the activity's launch intent carries this requestId as
    // extra_recording. Otherwise result stays null, and the request still goes ahead.
    val result: NoteItem? = bridge.takeIf {
        // The safe-call chain yields null if workspaceState or its noteRepository() is null. The
        // lookup runs before the workspace check below, so it happens even when the request then
        // fails with 401.
        bridge.activity.intent.getStringExtra("extra_recording") == requestId
    }?.activity?.workspaceState?.noteRepository()?.findRecordingNote(requestId)
    // An inactive workspace gets the same "Account changed" message and 401 as an account
    // mismatch, so the page cannot tell the two cases apart.
    if (!bridge.activity.isWorkspaceActive()) {
        bridge.callback(callbackId, bridge.failed("Account changed", 401))
        return
    }
    val current = SecureStorage.getWorkspaceId()
    // A blank current id becomes null, so a null accountId matches when no account id is stored.
    // By contrast, "u1" against "u2" fails with 401.
    if (current?.takeIf {
            it.isNotBlank()
        } == accountId) {
        // requestId, callbackId, flag, accountId and the looked-up note, possibly null, are passed
        // through unchanged.
        bridge.requestRemoteRecordingResults(requestId, callbackId, flag, accountId, result
        )
    } else {
        bridge.callback(callbackId, bridge.failed("Account changed", 401))
    }
}

/** The bridge's note, link and collection requests as one coroutine body, chosen by kind. */
class NoteBridgeRoutine(
    private val data: JSONObject,
    private val bridge: NativeBridge,
    private val callbackId: String,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    /** The page's previewFile: the file it hands over is saved and shown (NoteBridgeContinuation.saveDownloadedFile). */
    constructor(bridge: NativeBridge, callbackId: String, continuation: Continuation<*>?, data: JSONObject) :
        this(data, bridge, callbackId, continuation, 15)

    /**
     * A new handler is built for each invoke from the stored data, bridge and callbackId. Only the
     * kinds listed here start a handler. Any other kind returns without sending a reply.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val handler = NoteBridgeContinuation(data, bridge, callbackId)
        when (kind) {
            4 -> handler.onCreateNote()
            5 -> handler.onDelete()
            6 -> handler.deleteInlink()
            7 -> handler.deleteSublink()
            8 -> handler.getAddedCollections()
            9 -> handler.getCollections()
            10 -> handler.getInlinks()
            11 -> handler.getSublinks()
            13 -> handler.removeNoteFromCollection()
            14 -> handler.onSummarize()
            15 -> handler.saveDownloadedFile()
        }
    }
}
