package ai.brironex.data.db

import ai.brironex.data.db.entity.NoteConfig
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.NoteContent
import unnamed.RecordingMode

@RunWith(RobolectricTestRunner::class)
class NoteDaoRulesTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), BrironexDatabase::class.java).build()
    private val dao = db.noteDao()

    private fun note(id: String, modified: Long = 100L, restrictions: List<String>? = null) =
        NoteEntity(noteId = id, relativePath = "notes/$id", absolutePath = "/n/$id", noteType = "Note",
            modifiedDate = modified, restrictions = restrictions)

    @After
    fun close() = db.close()

    @Test
    fun noteKeepsConfigAndRestrictionsThroughTheSchema() = runBlocking {
        val config = NoteConfig(RecordingMode.MEETING, NoteContent.Delivered, NoteSource.Audio)
        dao.insertNote(note("a", restrictions = listOf("sync")).copy(config = config))
        val read = dao.getNoteById("a")!!
        assertEquals(listOf("sync"), read.restrictions)
        assertEquals(config, read.config)
        dao.updateNoteState("a", "MeetingRecording", NoteContent.Failed)
        assertEquals(NoteContent.Failed, dao.getNoteById("a")!!.config!!.meetingHighlightsDelivery)
        assertEquals(RecordingMode.MEETING, dao.getNoteById("a")!!.config!!.recordingMode)
    }

    @Test
    fun deletedNoteLeavesTheActiveListForTheTrash() = runBlocking {
        dao.insertNotes(listOf(note("a"), note("b"), note("remote-recording:1")))
        dao.markDeleted("a", 200L)
        dao.markDeleted("a", 300L)
        assertEquals(listOf("b"), dao.observeActiveNotes().first().map { it.noteId })
        assertEquals("trash/notes/a", dao.observeTrashedNotes().first().single().relativePath)
    }

    @Test
    fun favoriteSetsAndClearsBothTheRowAndTheNote() = runBlocking {
        dao.insertNote(note("a"))
        dao.setFavorite("a", true)
        val favorite = db.favoriteDao().getFavoriteByNoteId("a")
        assertNotNull(favorite)
        assertEquals(favorite!!.favoriteId, dao.getNoteById("a")!!.favoriteId)
        dao.setFavorite("a", false)
        assertNull(db.favoriteDao().getFavoriteByNoteId("a"))
        assertNull(dao.getNoteById("a")!!.favoriteId)
    }

    @Test
    fun dirtyNotesSkipSyncRestrictedAndSyncedNotes() = runBlocking {
        dao.insertNotes(listOf(note("new"), note("local", restrictions = listOf("sync")), note("synced", modified = 100L)))
        dao.updateSyncState("synced", 100L, 1L)
        assertEquals(listOf("new"), dao.getDirtyNotes().map { it.noteId })
        dao.updateLastOpened("synced", 150L)
        assertEquals(setOf("new", "synced"), dao.getDirtyNotes().map { it.noteId }.toSet())
    }

    @Test
    fun uploadDuplicatesAreFoundByTheirSourceUriOnly() = runBlocking {
        dao.insertNotes(listOf(note("a").copy(resourcePath = "content://x/1"), note("b").copy(resourcePath = "content://x/2"), note("c")))
        assertEquals(listOf("a"), dao.findByResourcePaths(listOf("content://x/1", "content://x/3")).map { it.noteId })
        assertEquals(emptyList<NoteEntity>(), dao.findByResourcePaths(emptyList()))
    }
}
