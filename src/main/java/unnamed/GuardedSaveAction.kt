/*
 * Saves a recording summary under the repository's shared lock, and only if the guard task reports
 * true.
 */
package unnamed

import kotlinx.coroutines.sync.withLock

class GuardedSaveAction(
    private val repository: RecordingCache,
    private val guard: NativeBridgeTask,
    private val recordingGroupId: String,
    private val field: String,
    private val data: RecordingSummary
) {
    suspend fun execute() {
        repository.lock.withLock {
            // The guard is checked inside the lock, so the write acts on a current result.
            if (guard.invoke()) {
                repository.writeSummary(recordingGroupId, field, data)
            }
        }
    }
}
