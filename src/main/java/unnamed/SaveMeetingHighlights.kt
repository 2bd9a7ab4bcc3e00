/*
 * Saves each uploaded image as a highlight of the requested meeting, then reports how many failed
 * on the main thread. Any pending image conversion is awaited first. A converted image replaces
 * the original URI and gets a .jpg name. The MIME type comes from the resolver, then from the
 * extension table, then falls back to a binary default. Converted temporary files are deleted and
 * onFinished runs however the save ends.
 */
package unnamed

import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SaveMeetingHighlights(
    pendingImages: Deferred<Map<Uri, ConvertedImage>?>?,
    highlightContext: HighlightContext,
    request: HighlightRequest,
    uploadedUris: List<Uri>,
    onFinished: () -> Unit,
    sourceFile: File?,
    timestamp: Long
) {
    var convertedImages: Map<Uri, ConvertedImage> = emptyMap()
    try {
        if (pendingImages != null) {
            // A cancelled conversion ends the save quietly; any other cancellation propagates.
            convertedImages = try {
                pendingImages.await()
            } catch (e: CancellationException) {
                // Rethrows when the calling coroutine, rather than the conversion, was cancelled;
                // a null result from the conversion also ends the save early.
                if (!pendingImages.isCancelled) throw e
                null
            } ?: return
        }
        // Skips saving entirely when the session's current meeting is no longer the request's
        // meeting.
        if (highlightContext.currentMeeting() != request.meeting) return
        val context = highlightContext.context.applicationContext
        // Counts the highlights that could not be saved.
        val failedCount = uploadedUris.count { upr ->
            try {
                var name = sourceFile?.name
                    ?: highlightContext.fileInfoResolver.resolve(context, upr)?.fileName
                    ?: throw IllegalArgumentException("Meeting highlight has no file name")
                val contentResolver = context.contentResolver
                val converted = convertedImages[upr]
                val uri = converted?.uri ?: upr
                if (converted != null) {
                    // Everything after the first dot is dropped, so "notes.final.png" becomes
                    // "notes.jpg".
                    name = name.substringBefore('.') + ".jpg"
                }
                val type = contentResolver.getType(uri)
                    ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        name.substringAfterLast('.', "").lowercase(Locale.ROOT).removePrefix(".")
                    )
                    ?: "application/octet-stream"
                val streamSource = if (sourceFile != null) {
                    fromFile(sourceFile)
                } else {
                    fromUri(context, upr)
                }
                val saved = highlightContext.meetingRepository.store
                    .saveHighlight(
                        request.id,
                        request.meeting,
                        name,
                        type,
                        timestamp,
                        streamSource,
                        UriStreamOpener(contentResolver, uri),
                    )
                // A null result from save counts as a failure, as does any exception below, while
                // cancellation is rethrown and never counted.
                saved == null
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Logger2.w(e, "Unable to save meeting highlight")
                true
            }
        }
        withContext(Dispatchers.Main.immediate) {
            highlightContext.onHighlightsSaved(request, failedCount)
        }
    } finally {
        // Runs on early return or exception too, so converted files never outlive this call.
        convertedImages.values.forEach { it.file.delete() }
        onFinished()
    }
}
