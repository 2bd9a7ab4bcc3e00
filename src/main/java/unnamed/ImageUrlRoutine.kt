/*
 * The bridge's getMDImageURL work (kind 10): answers the page with a note's image, read from the
 * note's directory under filesDir/notes, as a data URL.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import android.content.Context
import android.util.Base64
import java.io.File
import java.util.Collections
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ImageUrlRoutine(
    private val data: JSONObject,
    private val bridge: NativeBridge,
    private val callbackId: String,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = readMarkdownImage(data, bridge, callbackId)
}

suspend fun readMarkdownImage(call: JSONObject, bridge: NativeBridge, callbackKey: String) {
    val imageFile: File
    val bytes: ByteArray
    try {
        val noteId = call.getString("noteId")
        val filepath = call.optString("filepath", "")
        if (filepath.isEmpty()) {
            bridge.callback(callbackKey, bridge.failed("Missing filepath parameter"))
            return
        }
        val ctx: Context = bridge.activity
        val notesRoot = File(ctx.filesDir, "notes").also { d -> if (!d.exists()) d.mkdirs() }
        val noteRootDir = File(notesRoot, noteId)
        // The canonical check rejects a noteId such as ".." or one that resolves to the notes root
        // itself.
        if (!isWithinDir(notesRoot, noteRootDir)) {
            bridge.callback(callbackKey, bridge.failed("File not found"))
            return
        }
        if (!noteRootDir.exists()) noteRootDir.mkdirs()
        // Only the last path segment is used, so "a/b/img.png" resolves to "img.png" inside the
        // note directory.
        val relPath = filepath.substringAfterLast("/")
        imageFile = File(noteRootDir, relPath)
        // A last segment of "" or ".." resolves to the note directory or above it, so both fail
        // this check.
        if (!isWithinDir(noteRootDir, imageFile) || !imageFile.exists()) {
            bridge.callback(callbackKey, bridge.failed("File not found"))
            return
        }
        bytes = withContext(Dispatchers.IO) { imageFile.readBytes() }
    } catch (e: Exception) {
        AppLogger.e(e, "getMDImageURL error")
        bridge.callback(callbackKey, bridge.failed("Read file failed"))
        return
    }
    try {
        val encoded = Base64.encodeToString(bytes, Base64.NO_WRAP)
        val ext = imageFile.extension.lowercase(Locale.ROOT)
        // Unrecognised extensions are labelled as PNG.
        val mime = "image/" + when (ext) {
            "jpg", "jpeg" -> "jpeg"
            "png"         -> "png"
            "gif"         -> "gif"
            "svg"         -> "svg+xml"
            else          -> "png"
        }
        // The result is a data URL, e.g. "data:image/jpeg;base64,..." for a .jpg file.
        val outData = Collections.singletonMap("data", "data:$mime;base64,$encoded")
        bridge.callback(callbackKey, bridge.success(outData))
    } catch (e: Exception) {
        AppLogger.e(e, "getMDImageURL error")
        bridge.callback(callbackKey, bridge.failed("Read file failed"))
    }
}

private fun isWithinDir(base: File, target: File): Boolean {
    val basePath = base.canonicalFile.toPath()
    val targetPath = target.canonicalFile.toPath()
    // Canonical paths resolve ".." and symlinks; the base directory itself is excluded, so only
    // entries strictly inside it pass.
    return targetPath != basePath && targetPath.startsWith(basePath)
}
