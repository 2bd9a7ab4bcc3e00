package ai.brironex.data.model

import ai.brironex.data.db.entity.NoteConfig
import ai.brironex.data.db.entity.NoteEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.NoteContent

@RunWith(RobolectricTestRunner::class)
class NoteItemRulesTest {
    private fun entity(syncDate: Long = 0, failed: Long = 0, modified: Long = 1000, desktop: String? = null) =
        NoteEntity(noteId = "n", relativePath = "notes/n", absolutePath = "/n", noteType = "File", noteSource = "Image",
            syncDate = syncDate, syncFailedCoreVersion = failed, modifiedDate = modified, targetDesktopDeviceId = desktop)

    @Test
    fun syncStatusComesFromTheSyncMarkersWithFailedFirst() {
        assertEquals(SyncStatus.NotSync, NoteItem.fromEntity(entity(), fallbackTitle = "t").syncStatus)
        assertEquals(SyncStatus.Synced, NoteItem.fromEntity(entity(syncDate = 5), fallbackTitle = "t").syncStatus)
        assertEquals(SyncStatus.Failed, NoteItem.fromEntity(entity(syncDate = 5, failed = 2), fallbackTitle = "t").syncStatus)
    }

    @Test
    fun captureDeliveryAppliesOnlyToSyncedDesktopCaptures() {
        assertEquals("awaiting_desktop", NoteItem.fromEntity(entity(syncDate = 2000, modified = 1500, desktop = "d"), fallbackTitle = "t").captureDeliveryStatus)
        assertNull(NoteItem.fromEntity(entity(syncDate = 2000, modified = 2500, desktop = "d"), fallbackTitle = "t").captureDeliveryStatus)
        assertTrue(NoteItem.fromEntity(entity(), fallbackTitle = "t").isImageNote)
    }

    @Test
    fun listStatusPutsHighlightsFirstThenTheSyncRestrictionThenTheQueue() {
        val highlights = NoteItem.fromEntity(entity().copy(restrictions = listOf("sync"), config = NoteConfig(meetingHighlightsDelivery = NoteContent.Delivered)), fallbackTitle = "t")
        assertEquals(SyncStatus.Synced, highlights.listSyncStatus(queued = true))
        val local = NoteItem.fromEntity(entity().copy(restrictions = listOf("sync")), fallbackTitle = "t")
        assertNull(local.listSyncStatus(queued = true))
        assertEquals(SyncStatus.Syncing, NoteItem.fromEntity(entity(failed = 1), fallbackTitle = "t").listSyncStatus(queued = true))
    }
}
