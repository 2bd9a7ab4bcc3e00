/*
 * The sync label of a note as the main screen and the upload follow-up read it: "syncing" while
 * it waits in the sync queue, "failed" when its sync or its capture delivery failed, else
 * "synced" or "not_sync".
 */
package unnamed

import ai.brironex.data.model.NoteItem
import ai.brironex.data.model.SyncStatus

object NoteSyncLabel {
    @JvmStatic
    fun statusOf(item: NoteItem, pending: Boolean, syncTarget: Any?): String = when {
        pending -> "syncing"
        item.syncStatus == SyncStatus.Failed || item.captureDeliveryStatus == "delivery_failed" -> "failed"
        item.syncStatus == SyncStatus.Synced -> "synced"
        else -> "not_sync"
    }
}
