package ai.brironex.ui.main

import ai.brironex.R
import ai.brironex.data.db.BrironexDatabase
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteItem
import ai.brironex.data.model.NoteSource
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.NoteCardViewHolder
import unnamed.NoteListAdapter
import unnamed.NoteListItem
import unnamed.NoteRepository
import unnamed.SyncState
import unnamed.ToolMode

/**
 * Jobs 7 and 8 on the screen: the view model's notes and recording rows, shown by the note list
 * adapter as the main screen joins them, and a tap on a row handed to the screen.
 */
@RunWith(RobolectricTestRunner::class)
class NoteListJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, BrironexDatabase::class.java).build()
    private val repository = NoteRepository(db.noteDao(), db.collectionDao(), db.favoriteDao(), db.innerLinkDao(), db.subLinkDao(), app)
    private val store = ViewModelStore()

    @After
    fun close() {
        store.clear()
        db.close()
    }

    private fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun RecyclerView.titles() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_title)!!.text.toString() }

    @Test
    fun notesAndRecordingRowsAreShownAndATapOpensTheNote() {
        runBlocking {
            db.noteDao().insertNote(NoteEntity(noteId = "memo", relativePath = "m", absolutePath = "/none/memo.m4a",
                noteType = "File", noteSource = NoteSource.Audio.value, title = "Voice memo", modifiedDate = 3))
            db.noteDao().insertNote(NoteEntity(noteId = "text", relativePath = "t", absolutePath = "/none/text",
                noteType = "Note", title = "Shopping list", modifiedDate = 2))
            db.noteDao().insertNote(NoteEntity(noteId = "report", relativePath = "r", absolutePath = "/none/report.pdf",
                noteType = "File", noteSource = NoteSource.PDF.value, title = "Report", modifiedDate = 1))
        }
        val model = ViewModelProvider.create(store, MainViewModel.Factory(repository))[MainViewModel::class.java]
        val opened = mutableListOf<String>()
        val favourited = mutableListOf<String>()
        val adapter = NoteListAdapter({ item: NoteItem -> opened += item.noteId }, {}, { item: NoteItem -> favourited += item.noteId }, {}, {}, {})
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setTheme(R.style.Theme_Brironex)
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter }
        activity.setContentView(list)

        model.upsertItem(NoteListItem("s1", "Meeting being saved", 5L, SyncState.ProcessingLocal, null))
        fun show() {
            adapter.sourceItems = model.filteredItems.value
            adapter.items = model.queueStats.value
            adapter.rebuildItems()
            awaitUntil { adapter.itemCount == model.visibleStats.value && list.childCount == adapter.itemCount }
        }
        awaitUntil { model.visibleStats.value == 4 }
        show()
        assertEquals(listOf("Voice memo", "Shopping list", "Report", "Meeting being saved"), list.titles())

        model.setFilters(setOf(ToolMode.Notes))
        awaitUntil { model.visibleStats.value == 1 }
        show()
        assertEquals(listOf("Shopping list"), list.titles())

        val card = list.findViewHolderForAdapterPosition(0) as NoteCardViewHolder
        card.binding.cardNote.performClick()
        card.binding.layoutFavorite.performClick()
        assertEquals(listOf("text"), opened)
        assertEquals(listOf("text"), favourited)

        model.setFilters(setOf(ToolMode.Audio))
        awaitUntil { model.visibleStats.value == 2 }
        show()
        assertEquals(listOf("Voice memo", "Meeting being saved"), list.titles())
        // A recording that is not a note yet is shown, but does not open.
        val recording = list.findViewHolderForAdapterPosition(1) as NoteCardViewHolder
        recording.binding.cardNote.performClick()
        assertEquals(View.VISIBLE, recording.binding.layoutAudioPlayer.visibility)
        assertEquals(listOf("text"), opened)
    }
}
