/*
 * Pairs a SyncEndpoint with a Long generation as one value.
 */
package ai.brironex.data.sync.endpoint

import unnamed.SyncEndpoint

data class SyncEndpointRoute(
    val endpoint: SyncEndpoint,
    val generation: Long,
)
