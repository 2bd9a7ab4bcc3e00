/*
 * Reads the script that the office reader's presentation page runs (mobile-presentation.js among
 * the editor assets), for NativeBridge.readOfficeOriginal.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class PresentationRenderTask(
    private val bridge: NativeBridge,
    private val request: OfficeFormat,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String {
        val assets = bridge.activity.assets
        // The request is only null-checked; the same bundled asset script is read as
        // UTF-8 and returned as one string whatever the request holds.
        checkNotNull(request)
        // If reading fails the reader is closed with the error attached as suppressed and the
        // error propagates; otherwise the reader is closed before the text is returned.
        return assets.open("web/editor/mobile-presentation.js").bufferedReader(Charsets.UTF_8).use { it.readText() }
    }
}
