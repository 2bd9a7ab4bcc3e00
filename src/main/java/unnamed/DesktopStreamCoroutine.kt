/*
 * Connects the relay through TunnelHelper under a fixed desktop stream label.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class DesktopStreamCoroutine(private val relay: EnterpriseRelayConnection, private val scope: CoroutineScope, private val auth: ClientHello) {
    suspend operator fun invoke() = TunnelHelper.connectRelay(relay, scope, auth, "brironex-desktop-stream")
}
