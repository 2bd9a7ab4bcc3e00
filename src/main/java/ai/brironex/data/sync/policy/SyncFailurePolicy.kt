/*
 * Turns a classified failure and its context into a decision, checking in order: offline waits,
 * then stops for retryability or count, then exhausted endpoints, and otherwise a delayed retry.
 */
package ai.brironex.data.sync.policy

import ai.brironex.data.sync.failure.SyncFailure
import ai.brironex.data.sync.failure.SyncNetworkFailureReason
import ai.brironex.data.sync.failure.SyncRetryability

internal object SyncFailurePolicy {
    fun decide(
        failure: SyncFailure,
        context: SyncFailureContext,
    ): SyncFailureDecision {
        require(context.previousFailureCount >= 0)
        require(context.maxFailureCount > 0)
        require(context.defaultRetryDelayMillis >= 0L)
        require(context.attemptedEndpointCount >= 0)

        // Checked before counting, so waiting for the network never uses up an attempt.
        if (failure is SyncFailure.Network && failure.reason == SyncNetworkFailureReason.UNAVAILABLE) {
            return SyncFailureDecision.WaitForNetwork
        }

        val nextFailureCount = context.previousFailureCount + 1
        // The current failure is counted before comparing; e.g. previous 2 and max 3 give 3 >= 3,
        // so it stops.
        if (failure.retryability == SyncRetryability.NOT_RETRYABLE ||
            nextFailureCount >= context.maxFailureCount
        ) {
            return SyncFailureDecision.Stop(nextFailureCount)
        }

        if (
            context.endpointAffected &&
            context.attemptedEndpointCount > 1 &&
            !context.hasAlternativeEndpoint
        ) {
            return SyncFailureDecision.Stop(nextFailureCount)
        }

        // A server Retry-After wins only when it is longer; e.g. default 5000 and Retry-After
        // 30000 give 30000.
        val retryAfterMillis = (failure as? SyncFailure.Remote)?.retryAfterMillis ?: 0L
        return SyncFailureDecision.Retry(
            failureCount = nextFailureCount,
            delayMillis = maxOf(context.defaultRetryDelayMillis, retryAfterMillis),
        )
    }
}
