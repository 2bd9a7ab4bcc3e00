/*
 * Reads what a recording note keeps about its audio file (its config's fileInfo): the duration in
 * milliseconds and the MIME type, as far as the platform's retriever reports them, and the size.
 */
package unnamed

import android.media.MediaMetadataRetriever
import java.io.File

object AudioMetadataReader {
    @JvmStatic
    fun read(file: File): Map<String, String> {
        val info = linkedMapOf("size" to file.length().toString())
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file.absolutePath)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.let { info["duration"] = it }
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)?.let { info["mimeType"] = it }
        } catch (e: RuntimeException) {
            Logger4.w(e, "Audio metadata unreadable: ${file.absolutePath}")
        } finally {
            retriever.release()
        }
        return info
    }
}
