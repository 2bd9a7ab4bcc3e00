/*
 * Two suspend helpers connect notes with the JS side. One builds an image note and returns null on
 * any exception; the other sets a note's processed flag, posts a UI action and answers the JS
 * callback.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import ai.brironex.ui.main.MainViewModel
import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Creates an image note for the uri; returns null on failure.
 */
suspend fun createImageNote(
    sizeFormatter: SizeFormatter,
    context: Context,
    uri: Uri,
    isProcessed: Boolean,
    model: MainViewModel
): String? {
    return try {
        // MediaFileWorker runs on the IO dispatcher, and formatting and import then resume in the
        // caller's context.
        val size = withContext(Dispatchers.IO) {
            MediaFileWorker(context, uri, 6)
        }
        val sizeStr = sizeFormatter.format(size)
        // A processed image gets an empty file name; otherwise the uri string is kept.
        val fileName = if (isProcessed) "" else uri.toString()
        model.noteRepository.importImage(uri, sizeStr, size, fileName)
    } catch (e: Exception) {
        AppLog.e(e, "Failed to create image note for: $uri")
        null
    }
}

/**
 * Updates a note's processed flag and reports the result to the JS side.
 */
suspend fun handleChangeProcessed(
    data: JSONObject,
    bridge: NativeBridge,
    callbackId: String
) {
    try {
        val noteId = data.getString("noteId")
        // A missing processed key counts as true.
        val processed = data.optBoolean("processed", true)
        
        bridge.noteRepository.setProcessed(noteId, processed)
        // setProcessed has already run, so a 404 reply can follow the write.
        val noteItem = bridge.noteRepository.getNoteItemById(noteId)
        
        if (noteItem == null) {
            bridge.callback(callbackId, bridge.failed("Note not found", 404))
            return
        }
        
        bridge.activity.activity.runOnUiThread(BridgeUiAction(processed, bridge, 3))
        bridge.callback(callbackId, bridge.success(EmptyParams))
    } catch (e: Exception) {
        // A missing noteId makes getString throw, so it ends here as a generic failure.
        AppLog.e(e, "onChangeProcessed error")
        bridge.callback(callbackId, bridge.failed("Operation failed"))
    }
}
