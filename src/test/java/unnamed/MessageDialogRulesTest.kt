package unnamed

import ai.brironex.R
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen's dialogs (MessageDialog): button order and actions, the body, closing with the screen. */
@RunWith(RobolectricTestRunner::class)
class MessageDialogRulesTest {
    class Screen : AppCompatActivity() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            setTheme(R.style.Theme_Brironex)
            super.onCreate(savedInstanceState)
        }
    }

    private val controller = Robolectric.buildActivity(Screen::class.java).setup()
    private val activity = controller.get()

    private fun MessageDialog.buttonTexts() =
        (0 until buttonContainer.childCount).map { (buttonContainer.getChildAt(it) as Button).text.toString() }

    @Test
    fun buttonsKeepTheirOrderAndTheLatestActionRuns() {
        val taps = mutableListOf<String>()
        val dialog = MessageDialog(activity, 6)
        MessageDialog.addButton(dialog, -1, "Submit", false, { taps += "submit"; Unit }, 12)
        MessageDialog.addButton(dialog, -2, "Cancel", false, { taps += "cancel"; Unit }, 12)
        assertEquals(listOf("Cancel", "Submit"), dialog.buttonTexts())
        // Flag 4 clear: the positive button goes first.
        val other = MessageDialog(activity, 0)
        MessageDialog.addButton(other, -2, "Cancel", false, { Unit }, 12)
        MessageDialog.addButton(other, -1, "Delete", true, { Unit }, 12)
        assertEquals(listOf("Delete", "Cancel"), other.buttonTexts())

        // The same button again is restyled, not added, and only its latest action runs.
        MessageDialog.addButton(dialog, -1, "Send", false, { taps += "send"; Unit }, 12)
        assertEquals(listOf("Cancel", "Send"), dialog.buttonTexts())
        dialog.getButton(-1).performClick()
        dialog.getButton(-2).performClick()
        assertEquals(listOf("send", "cancel"), taps)
    }

    @Test
    fun theBodyShowsOnlyWithTextAndTheDialogClosesWithItsScreen() {
        val dialog = MessageDialog(activity, 14)
        dialog.setMessage(R.dimen.upload_filter_item_spacing, "")
        assertEquals(View.GONE, dialog.bodyView.visibility)
        dialog.setMessage(R.dimen.upload_filter_item_spacing, "Unbind this phone?")
        assertEquals(View.VISIBLE, dialog.bodyView.visibility)

        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isShowing)
        controller.pause().stop().destroy()
        assertFalse(dialog.isShowing)
    }
}
