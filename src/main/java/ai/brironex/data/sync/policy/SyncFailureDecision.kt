/*
 * Policy outcomes: retry after a delay, wait for network, or stop, with the updated failure count.
 */
package ai.brironex.data.sync.policy

internal sealed interface SyncFailureDecision {
    data class Retry(
        val failureCount: Int,
        val delayMillis: Long,
    ) : SyncFailureDecision

    data object WaitForNetwork : SyncFailureDecision

    data class Stop(val failureCount: Int) : SyncFailureDecision
}
