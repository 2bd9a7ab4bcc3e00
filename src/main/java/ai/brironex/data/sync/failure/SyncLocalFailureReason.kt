/*
 * Reasons a sync fails on the device; every Local failure is not retryable.
 */
package ai.brironex.data.sync.failure

internal enum class SyncLocalFailureReason {
    NOTE_MISSING,
    FILE_MISSING,
    FILE_UNREADABLE,
    FILE_TOO_LARGE,
}
