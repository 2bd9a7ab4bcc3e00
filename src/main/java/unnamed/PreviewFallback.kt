/*
 * The stored copy the office original store answers with when it cannot fetch (no desktop source,
 * or a recoverable failure): the trusted original record, else the record the cached Word preview
 * was made from, each only while its file is still there and, with a source, only for that source.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class PreviewFallback(
    private val preview: ResolvedSource?,
    private val trustedOriginal: ResolvedSource?,
    private val notePath: RemoteSource?,
    @Suppress("UNUSED_PARAMETER") original: ResolvedSource?,
    @Suppress("UNUSED_PARAMETER") store: WordPreviewFiles,
    @Suppress("UNUSED_PARAMETER") scope: CoroutineScope,
) : () -> ResolvedSource? {
    override fun invoke(): ResolvedSource? =
        listOfNotNull(trustedOriginal, preview).firstOrNull { (notePath == null || it.source == notePath) && it.file.isFile }
}
