package unnamed

import ai.brironex.R
import android.os.Bundle
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job 20's sheet: the capture menu built as the app builds it (a BottomSheetFragment over
 * bottom_sheet_more_action, filled by MoreActionAdapter), its options and what a tap hands on.
 */
@RunWith(RobolectricTestRunner::class)
class CaptureMenuSheetTest {
    class Screen : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.Theme_Brironex)
            super.onCreate(savedInstanceState)
        }
    }

    private val activity = Robolectric.buildActivity(Screen::class.java).setup().get()

    private fun show(actions: List<NavigationCapture>, onAction: (NavigationCapture) -> Unit): BottomSheetFragment {
        val sheet = BottomSheetFragment()
        sheet.arguments = Bundle().apply {
            putFloat("arg_max_height_ratio", 0.7f)
            putFloat("arg_peek_height_ratio", 0.5f)
            putInt("arg_content_layout_id", R.layout.bottom_sheet_more_action)
        }
        sheet.contentInitializer = MoreActionAdapter(actions, false, onAction)
        sheet.show(activity.supportFragmentManager, null)
        shadowOf(Looper.getMainLooper()).idle()
        return sheet
    }

    private fun BottomSheetFragment.rows() = requireDialog().findViewById<LinearLayout>(R.id.action_rows)!!

    @Test
    fun theMenuOffersItsOptionsAndHandsOnTheChosenOne() {
        val chosen = mutableListOf<NavigationCapture>()
        val sheet = show(NavigationCapture.PRESET_ACTIONS) { chosen += it }
        val rows = sheet.rows()
        val labels = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.action_label)!!.text.toString() }
        assertEquals(listOf("New note", "Take photo", "Upload images", "Select files"), labels)

        rows.getChildAt(3).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(NavigationCapture.SELECT_FILES), chosen)
        assertFalse(sheet.isAdded)
    }

    @Test
    fun closingTheMenuChoosesNothing() {
        val chosen = mutableListOf<NavigationCapture>()
        val sheet = show(listOf(NavigationCapture.TAKE_PHOTO, NavigationCapture.UPLOAD_IMAGE)) { chosen += it }
        assertEquals(2, sheet.rows().childCount)
        assertTrue(sheet.requireDialog().isShowing)
        sheet.requireDialog().findViewById<android.view.View>(R.id.btn_close)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(sheet.isAdded)
        assertEquals(emptyList<NavigationCapture>(), chosen)
    }
}
