/*
 * Adapts NoteSyncService.updateProgress into a function that takes an id and a SyncProgress.
 */
package ai.brironex.data.sync

private class ProgressUpdater(
    private val receiver: NoteSyncService,
) : (String, SyncProgress) -> Unit {
    override fun invoke(id: String, progress: SyncProgress) = receiver.updateProgress(id, progress)
}
