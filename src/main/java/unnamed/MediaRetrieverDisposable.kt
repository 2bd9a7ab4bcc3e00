/*
 * Moves a finished recording into its note's folder (notes/<noteId>/<fileName>) and returns the
 * file there, or null when it can't be placed. Runs on the IO dispatcher (kind 1, the only kind
 * the callers use).
 */
package unnamed

import android.content.Context
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class MediaRetrieverDisposable(
    private val source: File,
    private val context: Context,
    private val noteId: String,
    private val fileName: String,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> File? {
    override suspend fun invoke(scope: CoroutineScope): File? {
        val target = File(NoteFileUtils.getNoteDirectory(context, noteId).apply { mkdirs() }, fileName)
        if (source.absolutePath == target.absolutePath) return target
        return runCatching {
            if (!source.renameTo(target)) {
                source.copyTo(target, overwrite = true)
                source.delete()
            }
            target
        }.onFailure { Logger4.w(it, "Recording file not saved: ${target.absolutePath}") }.getOrNull()
    }
}
