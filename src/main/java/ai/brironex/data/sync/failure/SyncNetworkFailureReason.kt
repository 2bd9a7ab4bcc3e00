/*
 * Network failure reasons; UNAVAILABLE makes the policy wait for connectivity, not retry.
 */
package ai.brironex.data.sync.failure

internal enum class SyncNetworkFailureReason {
    UNAVAILABLE,
    DNS,
    CONNECTION,
    TIMEOUT,
    IO,
}
