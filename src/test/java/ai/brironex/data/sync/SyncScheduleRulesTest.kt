package ai.brironex.data.sync

import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SyncScheduleRulesTest {
    @Test
    fun editsWaitForAnIdleGapButNeverPastTheMaximumSinceTheFirst() {
        // Edited just now: the idle delay runs in full.
        assertEquals(10_000L, DirtySyncPolicy.decide(now = 100_000, modifiedAt = 100_000, existingFirstDirtyAt = null).delayMs)
        // Still editing 25 s after the first edit: only 5 s of the maximum wait are left.
        val late = DirtySyncPolicy.decide(now = 125_000, modifiedAt = 125_000, existingFirstDirtyAt = 100_000)
        assertEquals(5_000L, late.delayMs)
        assertEquals(100_000L, late.firstDirtyAt)
        // A future modification date counts as now; an old one syncs at once.
        assertEquals(10_000L, DirtySyncPolicy.decide(now = 100_000, modifiedAt = 900_000, existingFirstDirtyAt = null).delayMs)
        assertTrue(DirtySyncPolicy.decide(now = 100_000, modifiedAt = 1_000, existingFirstDirtyAt = null).shouldSyncNow)
    }

    @Test
    fun onlyUnsyncedUnblockedNotesWithoutTheSyncRestrictionAreScheduled() {
        val note = NoteEntity(relativePath = "notes/n", absolutePath = "", noteType = NoteType.NormalNote.value, modifiedDate = 200)
        assertTrue(SyncAutoSchedulePolicy.shouldSync(note))
        assertFalse(SyncAutoSchedulePolicy.shouldSync(note.copy(restrictions = listOf("sync"))))
        assertFalse(SyncAutoSchedulePolicy.shouldSync(note.copy(syncDate = 200)))
        assertTrue(SyncAutoSchedulePolicy.shouldSync(note.copy(syncDate = 200, syncFailedCoreVersion = 3)))
        // Blocked at 200: that version stays, a later edit syncs again.
        assertFalse(SyncAutoSchedulePolicy.shouldSync(note.copy(syncBlockedModifiedDate = 200)))
        assertTrue(SyncAutoSchedulePolicy.shouldSync(note.copy(syncBlockedModifiedDate = 200, modifiedDate = 201)))
    }

    @Test
    fun theQueueRunsOneNoteAtATimeInOrderWithoutDuplicates() {
        val queue = SyncTaskQueue()
        assertTrue(queue.enqueueIfAbsent("a").added)
        queue.enqueueIfAbsent("b")
        assertEquals("a", queue.startNext())
        assertFalse(queue.enqueueIfAbsent("a").added)
        assertNull(queue.startNext())
        assertFalse(queue.finish("b"))
        assertTrue(queue.finish("a"))
        assertEquals("b", queue.startNext())
    }
}
