package ai.brironex.data.sync

/**
 * When a recorded or captured file was started and finished, in epoch milliseconds; a null side
 * is not known. Kept in a note's config and sent with the upload as file_created_at and
 * file_modified_at.
 */
data class FileTimes(
    val startedAt: Long?,
    val finishedAt: Long?,
)
