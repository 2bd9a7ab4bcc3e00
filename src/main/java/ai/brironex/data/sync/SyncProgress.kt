/*
 * Snapshot of a sync's stage, optional percent, byte counts and attempt id.
 */
package ai.brironex.data.sync

data class SyncProgress(
    val stage: SyncProgressStage,
    val progressPercent: Int? = null,
    val uploadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    val attemptId: String? = null,
)
