/*
 * The HTML page of a .pptx original for the office reader (kind 9 of NativeBridge.readOfficeOriginal):
 * the page exported before for this very copy (kept beside it in the store), else a new export by
 * the bound desktop (ensureEditableHtml), which checks that the desktop file is still this copy.
 * Null when the desktop declines, or when there is no desktop source and nothing was exported yet.
 */
package unnamed

import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class PresentationExportTask(
    private val upload: PresentationSource,
    private val source: RemoteSource?,
    private val binding: String,
    private val gatewayProvider: suspend () -> DesktopRemoteClient?,
    private val hostStep: suspend (String, String) -> ServerEndpoint,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? {
        val page = File(checkNotNull(upload.file.parentFile), "office-preview.html")
        if (page.isFile) return page.readText()
        val remote = source ?: return null
        return ensureEditableHtml(
            upload, PresentationMode.PRESENTATION, remote, binding, page,
            { gatewayProvider() ?: throw ServiceException("desktop_unbound") }, hostStep,
        )
    }
}
