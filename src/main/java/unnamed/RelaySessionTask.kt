/*
 * Links the relay to the bound desktop for DesktopPdfFragment's embed page, then tells the page's
 * listener where the link stands (RemoteAccess.syncBridge). Written from its callers.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class RelaySessionTask(
    @JvmField val relay: RemoteAccess,
    @JvmField val owner: Any,
    completion: Continuation<*>?,
    @JvmField val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            relay.init()
        } catch (error: ServiceException) {
            Logger2.w("coremio_relay_link_failed: ${error.code}")
            return
        }
        relay.syncBridge(owner)
    }
}
