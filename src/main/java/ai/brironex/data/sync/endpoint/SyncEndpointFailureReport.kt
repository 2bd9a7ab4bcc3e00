/*
 * Pairs two flags, accepted and endpointAffected, as one comparable value.
 */
package ai.brironex.data.sync.endpoint

data class SyncEndpointFailureReport(
    val accepted: Boolean,
    val endpointAffected: Boolean,
)
