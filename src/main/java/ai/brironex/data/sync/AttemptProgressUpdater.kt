/*
 * Forwards each note id and progress to the receiver's NoteSyncService.updateProgress, casting the
 * receiver on every call.
 */
package ai.brironex.data.sync

internal class AttemptProgressUpdater(private val receiver: Any) : (String, SyncProgress) -> Unit {
    override operator fun invoke(p1: String, p2: SyncProgress) {
        (receiver as NoteSyncService).updateProgress(p1, p2)
    }
}
