/*
 * The sync label of a note as the upload follow-up's retry reads it: "syncing" while it waits in
 * the sync queue, "failed" when its sync failed, else "synced" or "not_sync". captureStatus is the
 * follow-up page's capture_status: the same label, with a failed capture delivery read as "failed".
 */
package unnamed

import ai.brironex.data.model.NoteItem
import ai.brironex.data.model.SyncStatus

object NoteSyncLabel {
    @JvmStatic
    fun statusOf(item: NoteItem, pending: Boolean, syncTarget: Any?): String = when {
        pending -> "syncing"
        item.syncStatus == SyncStatus.Failed -> "failed"
        item.syncStatus == SyncStatus.Synced -> "synced"
        else -> "not_sync"
    }
}

fun captureStatus(item: NoteItem, pending: Boolean, desktopOnline: Boolean): String =
    if (!pending && item.captureDeliveryStatus == "delivery_failed") "failed" else NoteSyncLabel.statusOf(item, pending, null)
