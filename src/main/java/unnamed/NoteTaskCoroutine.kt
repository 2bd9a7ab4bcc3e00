package unnamed

import ai.brironex.data.model.NoteType
import ai.brironex.ui.editor.NativeBridge
import ai.brironex.ui.main.MainViewModel
import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import java.io.File
import org.json.JSONObject
import unnamed.FileInfoResolver.FileInfo

/**
 * Starts one IO task per entry and waits for all of them.
 */
suspend fun processFileRefs(
    scope: CoroutineScope,
    items: List<Triple<Uri, FileInfo, Boolean>>,
    sizeFormatter: ImagePickerHelper,
    context: Context,
    model: MainViewModel
): List<Any?> {
    // Results keep the order of items, whatever order the tasks finish in.
    val deferredList = ArrayList<Deferred<Any?>>(items.size)
    items.forEach { triple ->
        val uri = triple.first
        val fileInfo = triple.second
        deferredList.add(
            scope.async(Dispatchers.IO) {
                BrironexBridgeTask(uri, fileInfo, sizeFormatter, context, model)
            }
        )
    }
    // If any task throws, awaitAll throws that failure rather than returning a partial list.
    return deferredList.awaitAll()
}

/**
 * Looks up a note, stores the current time for it and returns it to the JS side.
 */
suspend fun handleGetNote(
    data: JSONObject,
    bridge: NativeBridge,
    callbackId: String
) {
    try {
        val noteId = data.getString("noteId")
        val noteItem = bridge.noteRepository.getNoteItemById(noteId)
        
        // A missing note gets a failure reply and skips the timestamp write.
        if (noteItem == null) {
            bridge.callback(callbackId, bridge.failed("Note not found"))
            return
        }
        
        bridge.noteRepository.noteDao.updateNoteFolder(noteId, System.currentTimeMillis())
        bridge.callback(callbackId, bridge.success(bridge.toJsMap(noteItem)))
    } catch (e: Exception) {
        // Any exception, including a missing "noteId" key, gets the same generic reply, so the
        // callback is always answered once.
        bridge.callback(callbackId, bridge.failed("Internal error"))
    }
}

/**
 * Deletes a note and cleans up its collection entries.
 */
suspend fun deleteNoteEverywhere(
    noteId: String,
    repo: NoteRepository
) {
    val noteDao = repo.noteDao
    val collectionDao = repo.collectionDao
    val context = repo.context
    
    // Ids are read before deleteCollectionsByNote runs, so the loop still sees them afterwards.
    val items = collectionDao.getAllCollections().filter { it.noteId == noteId }.map { it.collectionId }
    collectionDao.getCollectionFlow(noteId)
    
    collectionDao.deleteCollectionsByNote(noteId)
    
    items.forEach { id ->
        val deleted = collectionDao.getCollectionById(id).size
        // A collection that holds no note any more is set back to NormalNote (addNoteToCollection made it a Collection).
        if (deleted == 0) {
            noteDao.updateNoteContent(id, NoteType.NormalNote.value)
        }
    }
    
    withContext(Dispatchers.IO) {
        // MediaFileWorker kind 4: the note's folder under filesDir/notes is deleted (a missing one counts as deleted).
        var deleted = false
        try {
            val dir = File(context.filesDir, "notes")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val file = File(dir, noteId)
            deleted = if (file.exists()) file.deleteRecursively() else true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        deleted
    }
    
    // The note row goes last, after its collection entries and media work.
    noteDao.deleteNoteById(noteId)
}

/**
 * One picked file as a file note under its own name (its source follows the extension); null when it fails.
 */
private suspend fun BrironexBridgeTask(uri: Uri, fileInfo: FileInfo, sizeFormatter: ImagePickerHelper, context: Context, model: MainViewModel): String? = try {
    model.noteRepository.importUri(uri, fileInfo.displayName, fileInfo.fileName, fileInfo.fileName.substringAfterLast('.').lowercase(), uri.toString())
} catch (e: Exception) {
    Logger2.e(e, "Failed to create file note for: $uri")
    null
}
