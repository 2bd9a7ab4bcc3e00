package ai.brironex.ui.main

import ai.brironex.data.db.BrironexDatabase
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.NoteListItem
import unnamed.NoteRepository
import unnamed.SyncState
import unnamed.ToolMode
import unnamed.waitFor

/** The rules of the list's filters and queue rows, and of its rows' actions (MainScreenJobsTest runs the jobs). */
@RunWith(RobolectricTestRunner::class)
class MainListJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, BrironexDatabase::class.java).build()
    private val repository = NoteRepository(db.noteDao(), db.collectionDao(), db.favoriteDao(), db.innerLinkDao(), db.subLinkDao(), app)
    private val store = ViewModelStore()

    @After
    fun close() {
        store.clear()
        db.close()
    }

    /**
     * Four notes, newest first: a voice memo, a photo, a text note (in favourites as [textFavorite]
     * when given) and a PDF; then the view model as the activity gets it: from its factory, over the
     * repository's notes.
     */
    private fun model(textFavorite: String? = null): MainViewModel {
        val notes = listOf("memo" to NoteSource.Audio.value, "photo" to NoteSource.Image.value, "text" to "Manual", "report" to NoteSource.PDF.value)
        for ((index, note) in notes.withIndex()) runBlocking {
            val (id, source) = note
            db.noteDao().insertNote(NoteEntity(noteId = id, relativePath = "notes/$id", absolutePath = "/notes/$id", title = id,
                noteType = if (id == "text") "Note" else "File", noteSource = source, favoriteId = textFavorite.takeIf { id == "text" }, modifiedDate = 4L - index))
        }
        val model = ViewModelProvider.create(store, MainViewModel.Factory(repository))[MainViewModel::class.java]
        waitFor { model.sourceFilters.value.size == 4 }
        return model
    }

    private fun MainViewModel.shownIds() = filteredItems.value.map { it.noteId }

    @Test
    fun notesAreListedAndFilteredByThePills() {
        val model = model(textFavorite = "fav-1")

        assertEquals(listOf("memo", "photo", "text", "report"), model.shownIds())
        assertEquals(4, model.visibleStats.value)

        model.setFilters(setOf(ToolMode.Audio))
        waitFor { model.shownIds() == listOf("memo") }
        assertEquals(listOf("memo"), model.shownIds())

        // All beside another pill counts as that pill alone; two pills show either kind.
        model.setFilters(setOf(ToolMode.All, ToolMode.Favorites))
        waitFor { model.shownIds() == listOf("text") }
        assertEquals(listOf("text"), model.shownIds())
        model.setFilters(setOf(ToolMode.Images, ToolMode.Files))
        waitFor { model.shownIds().size == 2 }
        assertEquals(listOf("photo", "report"), model.shownIds())
        assertEquals(2, model.visibleStats.value)

        model.setFilters(setOf(ToolMode.All))
        waitFor { model.shownIds().size == 4 }
        assertEquals(emptySet<ToolMode>(), model.selectedFilters.value)
    }

    @Test
    fun recordingRowsShowUntilTheirNoteIsListedAndOnlyUnderAllOrAudio() {
        val model = model()

        model.upsertItem(NoteListItem("s1", "Meeting", 1L, SyncState.ProcessingLocal, null))
        model.upsertItem(NoteListItem("s2", "Voice memo", 2L, SyncState.RecoveringLocal, null))
        // A row whose note is listed already is not shown twice.
        model.upsertItem(NoteListItem("s3", "Saved", 3L, SyncState.SavedPendingSync, "memo"))
        waitFor { model.visibleStats.value == 6 }
        assertEquals(listOf("s1", "s2"), model.queueStats.value.map { (it as NoteListItem).id })

        model.updateStatus("s1", SyncState.Failed, null)
        // Saved with its note's id: the row leaves the queue.
        model.updateStatus("s2", SyncState.SavedPendingSync, "text")
        waitFor { model.queueItems.value.size == 2 }
        assertEquals(listOf(SyncState.Failed, SyncState.SavedPendingSync), model.queueItems.value.map { it.syncState })
        assertEquals(listOf("s1", "s3"), model.queueItems.value.map { it.id })

        model.setFilters(setOf(ToolMode.Audio))
        waitFor { model.visibleStats.value == 2 }
        assertEquals(listOf("s1"), model.queueStats.value.map { (it as NoteListItem).id })
        model.setFilters(setOf(ToolMode.Images))
        waitFor { model.queueStats.value.isEmpty() }
        assertEquals(1, model.visibleStats.value)

        model.removeItem("s1")
        model.upsertItem(NoteListItem("s3", "Saved again", 5L, SyncState.Failed, null))
        assertEquals(listOf("Saved again"), model.queueItems.value.map { it.title })
    }

    @Test
    fun swipeActionsFavouriteAndDeleteANote() {
        val model = model()
        model.upsertItem(NoteListItem("s1", "Meeting", 1L, SyncState.Failed, "text"))
        val results = mutableListOf<Boolean>()

        model.toggleFavorite("text") { results += it }
        model.setFilters(setOf(ToolMode.Favorites))
        waitFor { model.shownIds() == listOf("text") && results.size == 1 }
        assertEquals(listOf("text"), model.shownIds())
        model.toggleFavorite("text") { results += it }
        waitFor { model.shownIds().isEmpty() && results.size == 2 }
        assertEquals(emptyList<String>(), model.shownIds())
        // A note that is gone is no favourite, and nothing is written.
        model.toggleFavorite("nobody") { results += it }
        waitFor { results.size == 3 }

        model.setFilters(emptySet())
        model.deleteNote("text") { results += it }
        waitFor { results.size == 4 && model.shownIds().size == 3 }
        assertEquals(listOf(true, false, false, true), results)
        assertEquals(listOf("memo", "photo", "report"), model.shownIds())
        // The queue row that became the deleted note goes with it.
        assertEquals(emptyList<NoteListItem>(), model.queueItems.value)
    }
}
