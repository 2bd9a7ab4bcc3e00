/*
 * The figure the header shows beside the upload queue's item count: how many queued items are
 * saved and wait for sync.
 */
package unnamed

object NoteItemStats {
    @JvmStatic
    fun summarize(items: List<NoteListItem>): Int = items.count { it.syncState == SyncState.SavedPendingSync }
}
