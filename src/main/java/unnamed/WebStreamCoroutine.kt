/*
 * Connects the relay through TunnelHelper under a fixed web stream label.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class WebStreamCoroutine(private val relay: EnterpriseRelayConnection, private val scope: CoroutineScope, private val auth: ClientHello) {
    suspend operator fun invoke() = TunnelHelper.connectRelay(relay, scope, auth, "brironex-web-stream")
}
