package ai.brironex.ui.main

import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.data.db.entity.NoteEntity
import ai.brironex.data.model.NoteSource
import ai.brironex.ui.editor.NoteEditorActivity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.time.Duration
import org.robolectric.shadows.ShadowDialog
import org.json.JSONObject
import unnamed.BottomSheet
import unnamed.RecordingPageFragment
import unnamed.WorkspaceGraph
import unnamed.addNoteToCollection
import unnamed.signIn
import unnamed.NoteCardViewHolder
import unnamed.NoteFileUtils
import unnamed.NoteListItem
import unnamed.SyncState
import unnamed.ToolMode
import unnamed.waitFor

/**
 * From the launcher activity: the account's notes are listed (the list the
 * Knowledge page leads to), the header's filter sheet narrows the list, a tap on a row opens the note editor (a recording as a
 * recording; a picture whose file is gone is reported), and the actions a
 * swipe uncovers (closed again by a touch elsewhere) favourite and delete the note.
 */
@RunWith(RobolectricTestRunner::class)
// A tall screen: the note list lays out every row at once.
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
class MainScreenJobsTest {
    private val app = RuntimeEnvironment.getApplication() as BrironexApp

    /** The clock moves on, so the list's item animations end. */
    private fun awaitUntil(done: () -> Boolean) = waitFor(30, Duration.ofMillis(50), done)

    /** The signed-in account's notes. */
    private val notes get() = WorkspaceGraph.appGraph(app).noteRepository()

    /** Signs in, starts the launcher activity and comes to the note list as the user does: the Knowledge page's "Upload queue". */
    private fun start(): MainActivity = startScreen().get()

    private fun startScreen(): org.robolectric.android.controller.ActivityController<MainActivity> {
        signIn("42")
        runBlocking {
            notes.noteDao.insertNote(NoteEntity(noteId = "memo", relativePath = "m", absolutePath = "/none/memo.m4a",
                noteType = "File", noteSource = NoteSource.Audio.value, title = "Voice memo", modifiedDate = 3))
            notes.noteDao.insertNote(NoteEntity(noteId = "text", relativePath = "t", absolutePath = "/none/text",
                noteType = "Note", title = "Shopping list", modifiedDate = 2))
            NoteFileUtils.getNoteFile(app, "text").writeText("Milk and **eggs**<br/>")
            notes.noteDao.insertNote(NoteEntity(noteId = "photo", relativePath = "p", absolutePath = "/none/photo.jpg",
                noteType = "File", noteSource = NoteSource.Image.value, title = "Photo", modifiedDate = 1))
        }
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = screen.get()
        activity.binding.tabKnowledge.apply { assertTrue(isShown) }.performClick()
        awaitUntil { activity.supportFragmentManager.findFragmentByTag("root:knowledge") != null }
        val knowledge = activity.supportFragmentManager.findFragmentByTag("root:knowledge") as RecordingPageFragment
        knowledge.page.nativeBridge.call("onNavigate", JSONObject().put("data", JSONObject().put("to", "UPLOAD_QUEUE")).toString())
        return screen
    }

    private fun MainActivity.rows(): RecyclerView = findViewById<RecyclerView>(R.id.rv_notes)!!

    private fun RecyclerView.titles() =
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_title)!!.text.toString() }

    private fun MainActivity.card(title: String) = rows().let { list ->
        (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as NoteCardViewHolder }
            .single { it.binding.tvTitle.text == title }
    }

    /** Picks these modes in the header's filter sheet (the screen hides the pill strip) and applies them. */
    private fun MainActivity.filter(vararg modes: ToolMode) {
        headerFragment!!.binding!!.uploadFilter.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheet
        val chips = sheet.findViewById<ChipGroup>(R.id.library_type_choices)!!
        (0 until chips.childCount).map { chips.getChildAt(it) as Chip }
            .filter { chip -> modes.any { chip.text == getString(it.titleRes) } }.forEach { it.performClick() }
        sheet.findViewById<View>(R.id.library_types_apply)!!.performClick()
    }

    /** Drags the row to the left as a finger does; the swipe helper leaves its actions uncovered. */
    private fun MainActivity.swipeLeft(card: NoteCardViewHolder) {
        val list = rows()
        val y = card.itemView.top + card.itemView.height / 2f
        val x = list.width - 5f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, MotionEvent.ACTION_MOVE, x - 30f * i, y, 0))
            list.draw(Canvas(Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888)))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300f, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun thePillsFilterTheListAndATapOpensTheNote() {
        val activity = start()
        // A meeting whose save failed keeps its card in the list (a recording's card: All and Audio only).
        activity.viewModel.upsertItem(NoteListItem("s1", "Meeting", 4L, SyncState.Failed, null))
        awaitUntil { activity.headerFragment != null && activity.rows().titles().containsAll(listOf("Voice memo", "Shopping list", "Meeting")) }
        assertTrue(activity.rows().titles().containsAll(listOf("Voice memo", "Shopping list", "Meeting")))
        // A note's card shows the start of its text, rendered.
        assertEquals("Milk and eggs", activity.card("Shopping list").binding.tvContent.text.toString())

        activity.filter(ToolMode.Audio)
        awaitUntil { activity.rows().titles() == listOf("Voice memo", "Meeting") }
        assertEquals(listOf("Voice memo", "Meeting"), activity.rows().titles())
        assertEquals(activity.getString(ToolMode.Audio.titleRes), activity.headerFragment!!.binding!!.uploadFilter.text.toString())
        // A second tap takes a mode away again.
        activity.filter(ToolMode.Audio, ToolMode.Notes)
        awaitUntil { "Voice memo" !in activity.rows().titles() }
        assertEquals(setOf(ToolMode.Notes), activity.viewModel.selectedFilters.value)

        activity.card("Shopping list").binding.cardNote.performClick()
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(NoteEditorActivity::class.java.name, editor.component!!.className)
        assertEquals("text", editor.getStringExtra(NoteEditorActivity.EXTRA_NOTE_ID))
        // A recording opens as a recording.
        activity.filter(ToolMode.Notes, ToolMode.Audio)
        awaitUntil { "Voice memo" in activity.rows().titles() }
        activity.card("Voice memo").binding.cardNote.performClick()
        assertEquals("memo", shadowOf(activity).nextStartedActivity.getStringExtra(NoteEditorActivity.EXTRA_RECORDING))
        // A picture whose file is gone opens nowhere: the screen says so.
        activity.filter(ToolMode.Audio, ToolMode.Images)
        awaitUntil { activity.rows().titles() == listOf("Photo") }
        assertEquals(listOf("Photo"), activity.rows().titles())
        activity.card("Photo").binding.cardNote.performClick()
        val notice = shadowOf(app).latestPopupWindow.contentView
        val found = ArrayList<View>()
        notice.findViewsWithText(found, activity.getString(R.string.file_no_application), View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, found.size)
        // The notice goes after its time, as a user sees it go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
    }

    /** The screen made again (the phone turned) keeps the list filtered, and the header says so: its sheet adds to that choice. */
    @Test
    fun aChosenFilterStaysOnTheHeaderWhenTheScreenIsMadeAgain() {
        val screen = startScreen()
        awaitUntil { screen.get().headerFragment != null && "Voice memo" in screen.get().rows().titles() }
        screen.get().filter(ToolMode.Audio)
        awaitUntil { screen.get().rows().titles() == listOf("Voice memo") }
        val activity = screen.recreate().get()
        awaitUntil { activity.headerFragment?.binding != null && activity.rows().titles() == listOf("Voice memo") }
        assertEquals(activity.getString(ToolMode.Audio.titleRes), activity.headerFragment!!.binding!!.uploadFilter.text.toString())
        activity.filter(ToolMode.Notes)
        awaitUntil { "Shopping list" in activity.rows().titles() }
        assertTrue(activity.rows().titles().containsAll(listOf("Voice memo", "Shopping list")))
        assertFalse("Photo" in activity.rows().titles())
    }

    @Test
    fun theSwipeActionsFavouriteAndDeleteTheNote() {
        val activity = start()
        val drafts = runBlocking { notes.createCollection("Drafts").also { addNoteToCollection(notes, it, "text") } }
        awaitUntil { activity.headerFragment != null && "Shopping list" in activity.rows().titles() }
        val card = activity.card("Shopping list")
        activity.swipeLeft(card)
        assertEquals(-activity.resources.getDimension(R.dimen.swipe_action_width), card.binding.cardNote.translationX, 0.5f)
        // A touch elsewhere on the screen closes the card again.
        val t = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0f, card.binding.cardNote.translationX, 0.5f)
        activity.swipeLeft(card)
        card.binding.layoutFavorite.performClick()
        awaitUntil { runBlocking { notes.getNoteItemById("text")!!.isFavorited } }
        assertTrue(runBlocking { notes.getNoteItemById("text")!!.isFavorited && notes.favoriteDao.getFavoriteByNoteId("text") != null })
        activity.filter(ToolMode.Favorites)
        awaitUntil { activity.rows().titles() == listOf("Shopping list") }
        assertEquals(listOf("Shopping list"), activity.rows().titles())

        activity.swipeLeft(activity.card("Shopping list"))
        activity.card("Shopping list").binding.layoutDeleteAction.performClick()
        // No favourite is left: the list gives way to the empty state.
        awaitUntil { !activity.rows().isShown }
        assertTrue(activity.findViewById<View>(R.id.layout_empty_state)!!.isShown)
        assertTrue(runBlocking { notes.noteDao.getAllNotes().none { it.noteId == "text" } })
        // Its folder goes with it, and the collection that held it holds it no more.
        assertFalse(NoteFileUtils.getNoteDirectory(app, "text").exists())
        assertEquals(emptyList<String>(), runBlocking { notes.collectionDao.getCollectionById(drafts) })
    }

    /** A collection swiped away takes none of its notes' kinds: its photo stays under Images. */
    @Test
    fun aDeletedCollectionLeavesItsPhotoAPhoto() {
        val activity = start()
        runBlocking { notes.createCollection("Trip").also { addNoteToCollection(notes, it, "photo") } }
        awaitUntil { activity.headerFragment != null && "Trip" in activity.rows().titles() }
        activity.swipeLeft(activity.card("Trip"))
        activity.card("Trip").binding.layoutDeleteAction.apply { assertTrue(isShown) }.performClick()
        awaitUntil { "Trip" !in activity.rows().titles() }
        activity.filter(ToolMode.Images)
        awaitUntil { activity.rows().titles() == listOf("Photo") }
        assertEquals(listOf("Photo"), activity.rows().titles())
    }
}
