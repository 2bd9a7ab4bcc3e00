/*
 * Subscribes the bound desktop's Coremio channels for the embed page (the bridge's listen flow,
 * remoteWeb.listen), so that its pushes reach the page's relay listener. Written from its callers.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class ReconnectTask(
    @JvmField val bridge: BridgeSession,
    @JvmField val deviceId: String,
    completion: Continuation<*>?,
    @JvmField val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            bridge.listen.invoke(deviceId, ChatProtocol.channels)
        } catch (error: ServiceException) {
            Logger2.w("coremio_listen_failed: ${error.code}")
        }
    }
}
