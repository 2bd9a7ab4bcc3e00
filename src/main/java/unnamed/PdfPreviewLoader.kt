/*
 * Loads a file for one preview item and shows it only if caching is on and the item's target is
 * still the session's current target. Failures other than cancellation are logged and reported
 * through a JSON event on the session. The `finally` block runs on every outcome, including
 * cancellation. It deletes the file's parent folder unless the preview was shown, and clears the
 * session's current job only if that job still belongs to this load.
 */
package unnamed

import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.Continuation
import org.json.JSONObject

class PdfPreviewLoader(
    private val session: BridgeSession,
    private val source: String,
    private val opener: suspend (String, String, String) -> File,
    private val item: PdfSourceMessage,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Expects to run inside `loadScope`, so that the scope's `Job` can be compared with
     * `session.downloadJob` at the end.
     */
    override suspend fun invoke(loadScope: CoroutineScope) {
        val adapter: ViewerAdapter = session.adapter
        var cacheFile: File? = null
        var saved = false
        try {
            // The download takes the embed session's token; the preview shows only while that session stays.
            val target = session.session ?: throw IOException("No embed session")
            val file = opener.invoke(source, target.token, item.name)
            cacheFile = file.parentFile
            AndroidUtils.cancelScopeChildren(loadScope)
            // If caching is off or the target changed during the open, `saved` stays false and the
            // folder is deleted without any failure event.
            if (session.useCache && session.session?.userId == target.userId) {
                if (!adapter.showPreview(file, cacheFile!!)) {
                    throw IOException("The file cannot be read")
                }
                saved = true
                session.loaded = true
                adapter.setFiles(session.files)
                if (!session.hidden) adapter.setVisible(true)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger4.w("sampleapp_pdf_failed: ${e.message}")
            val data =
                JSONObject()
                    .put("type", "pdf-preview-failed")
                    .put("itemId", item.itemId)
            session.emit(data)
        } finally {
            // The cache folder is only kept once the preview has been shown.
            if (!saved && cacheFile != null) {
                FileUtils.deleteQuietly(cacheFile)
            }
            // A newer load may already have replaced `downloadJob`, so clearing it unconditionally
            // would drop that load's reference.
            if (session.downloadJob == loadScope.coroutineContext[Job]) {
                session.downloadJob = null
            }
        }
    }
}
