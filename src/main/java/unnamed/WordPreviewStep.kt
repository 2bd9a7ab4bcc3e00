/*
 * Makes the PDF preview of a .docx original (kind 9 of NativeBridge.readOfficeOriginal): the bound
 * desktop renders it for the version the store holds and the file is downloaded into the file the
 * Word preview job gives. Without a desktop source or client nothing is rendered, so only a cached
 * preview can be shown; a request that is no longer current stops with page_closed.
 */
package unnamed

import java.io.File
import kotlin.coroutines.Continuation

class WordPreviewStep(
    private val source: RemoteSource?,
    private val client: DesktopRemoteClient?,
    private val binding: String,
    private val upload: PresentationSource,
    private val isCurrent: suspend () -> Boolean,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (File) -> CacheEntry? {
    override suspend fun invoke(file: File): CacheEntry? {
        if (source == null || client == null) return null
        if (!isCurrent()) throw ServiceException("page_closed")
        return client.ensureWordPreviewPdf(source, binding, upload.original, file)
    }
}
