/*
 * Builds a suspend block that creates a note for one image URI and returns the repository's String
 * result, or null. It first runs ContentUriTask on the IO dispatcher and passes the Long it yields
 * through ImageNoteCreator.noteTitle. If uriHashMap holds an entry for the URI, it then tries
 * UploadedImageNoteTask. Otherwise, or when that task returns null, it calls the repository's
 * createImageNote with the same values. Any exception on this path other than cancellation is logged
 * and turned into null.
 */
package unnamed

import ai.brironex.data.sync.CaptureUploadTarget
import ai.brironex.ui.main.MainViewModel
import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import androidx.exifinterface.media.ExifInterface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.Continuation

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
            // MultiSuspendLambda kind 5: the capture time from EXIF, then MediaStore's datetaken, then the clock.
            { captureTime(context, uri) }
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
                )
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
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (exception: Exception) {
        // A failure in either IO step or in the repository call ends here, so the caller only ever
        // sees null rather than an exception. Cancellation is passed on to the caller.
        Logger.e(exception, "Failed to create image note for: $uri")
        null
    }
}

/** Tries three sources in order (EXIF tags, the MediaStore datetaken column, then the current clock). */
private fun captureTime(context: Context, uri: Uri): Long {
    try {
        val openInputStream = context.contentResolver.openInputStream(uri)
        if (openInputStream != null) {
            val exifTime = openInputStream.use {
                val exifReader = ExifInterface(it)
                // DateTimeOriginal is preferred; DateTime is used only when the original tag is missing.
                val tag = exifReader.getAttribute("DateTimeOriginal") ?: exifReader.getAttribute("DateTime")
                // Parsed in the device's default time zone; a string that does not fit throws ParseException.
                if (!tag.isNullOrEmpty()) SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(tag)?.time else null
            }
            if (exifTime != null) {
                return exifTime
            }
        }
    } catch (e: Exception) {
        Logger.w(e, "Failed to read EXIF from uri: $uri")
    }
    try {
        // Zero or negative values are treated as absent.
        val dateTaken = context.contentResolver.query(uri, arrayOf("datetaken"), null, null, null)?.use { query ->
            if (query.moveToFirst()) query.getLong(query.getColumnIndexOrThrow("datetaken")).takeIf { it > 0 } else null
        }
        if (dateTaken != null) {
            return dateTaken
        }
    } catch (e: Exception) {
        Logger.w(e, "Failed to read DATE_TAKEN from MediaStore: $uri")
    }
    return System.currentTimeMillis()
}

object ImageNoteCreator {
    /** An image note's title: its capture time, named as the camera names its photos. */
    @JvmStatic
    fun noteTitle(capturedAt: Long): String = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date(capturedAt)) + ".jpg"
}

/** The image note made from the capture's prepared copy (source) instead of the capture itself. */
@Suppress("UNUSED_PARAMETER")
fun UploadedImageNoteTask(
    imageFile: File?,
    repository: NoteRepository,
    uri: Uri,
    source: Uri,
    title: String,
    capturedAt: Long,
    resourcePath: String,
    target: CaptureUploadTarget?,
    continuation: Continuation<*>?,
): suspend CoroutineScope.() -> String? = {
    repository.createImageNote(source, title, capturedAt, resourcePath, target)
}
