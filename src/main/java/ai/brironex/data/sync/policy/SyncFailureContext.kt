/*
 * Retry state the policy weighs with a failure: failure counts, base delay and endpoint fallback
 * options.
 */
package ai.brironex.data.sync.policy

internal data class SyncFailureContext(
    val previousFailureCount: Int,
    val maxFailureCount: Int,
    val defaultRetryDelayMillis: Long,
    val endpointAffected: Boolean = false,
    val attemptedEndpointCount: Int = 0,
    val hasAlternativeEndpoint: Boolean = false,
)
