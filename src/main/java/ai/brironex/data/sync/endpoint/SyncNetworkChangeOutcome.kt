/*
 * The two outcomes of a network change, Ready and Offline, each expose a SyncEndpointRoute as
 * route.
 */
package ai.brironex.data.sync.endpoint

sealed interface SyncNetworkChangeOutcome {
    val route: SyncEndpointRoute

    data class Ready(override val route: SyncEndpointRoute) : SyncNetworkChangeOutcome
    data class Offline(override val route: SyncEndpointRoute) : SyncNetworkChangeOutcome
}
