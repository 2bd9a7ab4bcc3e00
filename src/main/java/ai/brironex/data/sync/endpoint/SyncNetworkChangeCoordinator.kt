/*
 * Turns each network-change signal into one outcome. It first takes a fallback route from
 * endpointManager and reports Offline when isOnline is false. Otherwise it reports Ready with the
 * route from refreshEndpoint if that arrives within selectionWaitMillis, or with the fallback.
 * collectLatest drops an unfinished change when a newer one arrives.
 */
package ai.brironex.data.sync.endpoint

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withTimeoutOrNull

class SyncNetworkChangeCoordinator(
    private val refreshScope: CoroutineScope,
    private val endpointManager: SyncEndpointManager,
    private val isOnline: () -> Boolean,
    private val refreshEndpoint: suspend () -> SyncEndpointRoute,
    private val selectionWaitMillis: Long,
) {
    init {
        // With zero, withTimeoutOrNull returns null at once, so online changes then always report
        // the fallback route.
        require(selectionWaitMillis >= 0)
    }

    suspend fun observe(
        changes: Flow<Unit>,
        onOutcome: suspend (SyncNetworkChangeOutcome) -> Unit,
    ) {
        changes.collectLatest {
            val fallbackRoute = endpointManager.onNetworkChanged()
            if (!isOnline()) {
                onOutcome(SyncNetworkChangeOutcome.Offline(fallbackRoute))
                return@collectLatest
            }

            // The refresh is launched in refreshScope, not in this collector, so a timeout here
            // leaves it running.
            val refresh = refreshScope.async { runCatching { refreshEndpoint() }.getOrNull() }
            // Keep the route from the network change if the refresh fails or does not finish in time.
            val route = withTimeoutOrNull(selectionWaitMillis) {
                refresh.await()
            } ?: fallbackRoute
            onOutcome(SyncNetworkChangeOutcome.Ready(route))
        }
    }
}
