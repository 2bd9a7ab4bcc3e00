package unnamed

import ai.brironex.R
import android.app.Activity
import android.os.Looper
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The main screen's popup notices (ToastUtils): how long they stay and which replaces which. */
@RunWith(RobolectricTestRunner::class)
class ToastRulesTest {
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = controller.get()

    private fun latest() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun aTimedNoticeGoesAfterItsTimeAndANewerOneReplacesIt() {
        ToastUtils.showWarningToastFor(activity, "Could not open the file", 2500L)
        val warning = latest()
        assertEquals("Could not open the file", warning.contentView.findViewById<TextView>(R.id.toast_message)!!.text.toString())
        advance(1000)
        assertTrue(warning.isShowing)

        ToastUtils.showSuccessToast(activity, "Deleted")
        val success = latest()
        assertFalse(warning.isShowing)
        // The replaced notice's timer is gone: the newer one stays its own 2000 ms.
        advance(1600)
        assertTrue(success.isShowing)
        advance(500)
        assertFalse(success.isShowing)
    }

    @Test
    fun aNoticeWithAnActionStaysBesidePlainOnesAndNoneShowsWithoutAWindow() {
        var acted = 0
        val withAction = ToastUtils.showToast(activity, NoticeType.ERROR, "Upload failed", onAction = { acted++ })!!
        ToastUtils.showErrorToast(activity, "Network down")
        advance(3100)
        assertTrue(withAction.isShowing)
        withAction.contentView.findViewById<TextView>(R.id.toast_action)!!.performClick()
        assertEquals(1, acted)

        controller.pause().stop().destroy()
        assertNull(ToastUtils.showToast(activity, NoticeType.SUCCESS, "Saved"))
    }
}
