/*
 * Retry outlook of a failure; the policy stops on NOT_RETRYABLE and treats UNKNOWN as retryable.
 */
package ai.brironex.data.sync.failure

internal enum class SyncRetryability {
    LIKELY_RETRYABLE,
    NOT_RETRYABLE,
    UNKNOWN,
}
