/*
 * How RecordingSaver ended: the note was saved and queued for sync (with the queue's reason when it
 * can't start at once), the recording was kept on the phone because it could not be exported, or
 * no note could be written.
 */
package unnamed

sealed interface SaveOutcome

class QueuedOutcome(@JvmField val syncId: String, @JvmField val queueError: RecordingQueueError?) : SaveOutcome

object RetainedOutcome : SaveOutcome

object FailedOutcome : SaveOutcome

enum class RecordingQueueError { MAX_TASKS_REACHED, QUEUE_PAUSED }
