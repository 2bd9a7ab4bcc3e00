/*
 * Builds a suspend block that creates a note for one image URI and returns the repository's String
 * result, or null. It first runs ContentUriTask on the IO dispatcher and passes the Long it yields
 * through ImageNoteCreator.noteTitle. If uriHashMap holds an entry for the URI, it then tries
 * UploadedImageNoteTask. Otherwise, or when that task returns null, it calls the repository's
 * createImageNote with the same values. Any exception on this path is logged and turned into null.
 */
package unnamed

import ai.brironex.data.sync.CaptureUploadTarget
import ai.brironex.ui.main.MainViewModel
import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

// Creates a note for an image. When an uploaded copy of the image is known it is used first;
// otherwise, or when that yields no note, the note is created from the image itself.
@Suppress("UNCHECKED_CAST")
fun CreateImageNoteCoroutine(
    importer: ImagePickerHelper,
    context: Context,
    uri: Uri,
    optimizeText: Boolean,
    uriHashMap: Map<Uri, Uri>,
    bitmapMap: Map<Uri, File>,
    viewModel: MainViewModel,
    uploadType: CaptureUploadTarget?,
): suspend CoroutineScope.() -> String? = {
    try {
        val timeout = withContext(
            Dispatchers.IO,
            ContentUriTask(context, uri, null, 5) as suspend CoroutineScope.() -> Long
        )
        val contentLength = ImageNoteCreator.noteTitle(timeout)
        // When optimizeText is true, the URI text is left out of id. It is only passed when
        // optimizeText is false.
        val id = if (optimizeText) "" else uri.toString()
        val contentHashString = uriHashMap[uri]
        val imageuri = bitmapMap[uri]
        // The upload path is chosen only by the presence of a uriHashMap entry. The bitmapMap file
        // may be null and is passed on unchanged either way.
        val modelcoroutine = if (contentHashString == null) {
            null
        } else {
            withContext(
                Dispatchers.IO,
                UploadedImageNoteTask(
                    imageuri,
                    viewModel.noteRepository,
                    uri,
                    contentHashString,
                    contentLength,
                    timeout,
                    id,
                    uploadType,
                    null
                ) as suspend CoroutineScope.() -> String?
            )
        }
        // The direct creation runs both when no hash was known and when the upload task produced
        // null.
        modelcoroutine ?: viewModel.noteRepository.createImageNote(
            uri,
            contentLength,
            timeout,
            id,
            uploadType,
            imageFile = imageuri
        )
    } catch (exception: Exception) {
        // A failure in either IO step or in the repository call ends here, so the caller only ever
        // sees null rather than an exception.
        Logger.e(exception, "Failed to create image note for: $uri")
        null
    }
}
