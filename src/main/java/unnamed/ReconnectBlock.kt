/*
 * Run by ConnectionFailureTask when the hub refused a websocket attempt with 401 the first time:
 * the session's token is recovered, and while the attempt is still the hub's current one it is
 * made again with the fresh credentials, this time as the final try. A recovery that failed or
 * found another session ends the connect as rejected.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class ReconnectBlock(
    private val session: RefreshCredentials,
    private val attempt: Int,
    private val hub: ChatHub,
    private val forceRetry: Boolean,
    private val completion: BooleanHolder,
    private val onFailure: Function1<Any?, Any?>,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : Function2<CoroutineScope, Continuation<Any?>, Any?> {
    private val block: suspend CoroutineScope.() -> Any? = { retry() }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Any?>): Any? =
        (block as Function2<CoroutineScope, Continuation<Any?>, Any?>).invoke(scope, continuation)

    private suspend fun retry() {
        val result = TokenManager.recoverToken(session)
        val fresh = TokenManager.loadCredentials()
        hub.runOnMain {
            val endpoint = hub.endpointSelector.selected
            if (hub.generation != attempt || !hub.reconnectEnabled || endpoint == null) {
                hub.pendingConnect = false
                ChatHub.deliverOnce(completion, onFailure, ChatHub.errorJson("Connection superseded", 400))
            } else if (result == RefreshResult.Failed || result == RefreshResult.SessionChanged || fresh == null) {
                hub.pendingConnect = false
                hub.reconnectEnabled = false
                hub.setStatus("failed", null, false, false)
                ChatHub.deliverOnce(completion, onFailure, ChatHub.errorJson("Authentication rejected", 401))
            } else {
                ConnectTask(attempt, endpoint, hub, onFailure, completion, fresh, true, forceRetry).invoke()
            }
            Unit
        }
    }
}
