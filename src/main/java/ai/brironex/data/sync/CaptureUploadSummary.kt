/*
 * Counts active and failed capture uploads, both defaulting to zero.
 */
package ai.brironex.data.sync

data class CaptureUploadSummary(
    val activeCount: Int = 0,
    val failedCount: Int = 0,
)
