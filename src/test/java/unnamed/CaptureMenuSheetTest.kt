package unnamed

import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.ui.bind.BindValueActivity
import ai.brironex.ui.editor.NoteEditorActivity
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * From the launcher activity: the navigation's capture button opens the capture menu (a
 * BottomSheetFragment over bottom_sheet_more_action, filled by MoreActionAdapter); "New note"
 * opens the note editor on a new note that its page saves, closing the menu chooses nothing, and an unbound
 * phone is sent to binding first.
 */
@RunWith(RobolectricTestRunner::class)
class CaptureMenuSheetTest {
    private fun tapCapture(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.btn_capture)!!.apply { assertTrue(isShown) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun openMenu(): Pair<MainActivity, BottomSheetFragment> {
        signIn("42")
        val activity = tapCapture()
        return activity to activity.supportFragmentManager.findFragmentByTag("MoreActionBottomSheet") as BottomSheetFragment
    }

    private fun BottomSheetFragment.rows() = requireDialog().findViewById<LinearLayout>(R.id.action_rows)!!

    @Test
    fun theMenuOffersItsOptionsAndNewNoteOpensTheEditorThatSavesIt() {
        val (activity, sheet) = openMenu()
        val rows = sheet.rows()
        val labels = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.action_label)!!.text.toString() }
        assertEquals(listOf("New note", "Take photo", "Upload images", "Select files"), labels)
        // One option a line, each under the one before.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((1 until rows.childCount).all { rows.getChildAt(it).top >= rows.getChildAt(it - 1).bottom && rows.getChildAt(it - 1).height > 0 })

        rows.getChildAt(0).apply { assertTrue(isShown) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(sheet.isAdded)
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(NoteEditorActivity::class.java.name, editor.component!!.className)
        assertTrue(editor.getBooleanExtra(NoteEditorActivity.EXTRA_NEW_NOTE, false))
        // The editor's page saves the new note (its onSaveNote): the note is stored under the id the screen gave it.
        val noteId = editor.getStringExtra(NoteEditorActivity.EXTRA_NOTE_ID)!!
        val page = Robolectric.buildActivity(NoteEditorActivity::class.java, editor).setup().get().page
        page.nativeBridge.call("onSaveNote", JSONObject().put("_dscbstub", "cb1")
            .put("data", JSONObject().put("noteId", noteId).put("title", "Milk").put("content", "two litres")).toString())
        waitFor { runBlocking { page.workspaceState.database().noteDao().getNoteById(noteId) }?.title == "Milk" }
        assertEquals("Milk", runBlocking { page.workspaceState.database().noteDao().getNoteById(noteId) }!!.title)
    }

    /** The sheet takes the look and height its arguments ask for: the surface colour with 16 dp top corners, fitted to its rows, opened whole. */
    @Test
    fun theSheetIsDrawnAsItsArgumentsSay() {
        val (activity, sheet) = openMenu()
        shadowOf(Looper.getMainLooper()).idle()
        val frame = sheet.requireDialog().findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!
        val background = frame.background as GradientDrawable
        assertEquals(activity.getColor(R.color.surface), background.color!!.defaultColor)
        val corner = 16f * activity.resources.displayMetrics.density
        assertArrayEquals(floatArrayOf(corner, corner, corner, corner, 0f, 0f, 0f, 0f), background.cornerRadii, 0f)
        val behavior = BottomSheetBehavior.from(frame)
        assertTrue(behavior.skipCollapsed)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.state)
    }

    @Test
    fun closingTheMenuChoosesNothing() {
        val (activity, sheet) = openMenu()
        assertTrue(sheet.requireDialog().isShowing)
        sheet.requireDialog().findViewById<View>(R.id.btn_close)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(sheet.isAdded)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun anUnboundPhoneIsSentToBindingInstead() {
        val activity = tapCapture()
        assertNull(activity.supportFragmentManager.findFragmentByTag("MoreActionBottomSheet"))
        assertEquals(BindValueActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
