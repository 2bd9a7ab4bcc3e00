/*
 * Opens the local tunnel to the desktop that exports a presentation (kind 1 of
 * NativeBridge.readOfficeOriginal): the exported page and its assets are fetched through it, as the
 * bridge's embedded pages are.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import kotlin.coroutines.Continuation

class PresentationHostStep(
    private val bridge: NativeBridge,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : suspend (String, String) -> ServerEndpoint {
    override suspend fun invoke(desktop: String, binding: String): ServerEndpoint {
        // The export runs for the bound desktop only.
        if (binding != bridge.boundDesktop()) throw ServiceException("desktop_changed")
        return bridge.remoteAccess.connect(desktop)
    }
}
