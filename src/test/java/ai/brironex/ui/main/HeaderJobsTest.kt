package ai.brironex.ui.main

import ai.brironex.MainActivity
import ai.brironex.R
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ListView
import android.widget.TextView
import org.json.JSONObject
import stubs.server.AppApiServer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import unnamed.MessageDialog
import unnamed.PopMenuItem
import unnamed.RecordingPageFragment
import unnamed.bridgeReply
import unnamed.waitFor

/**
 * From the header menu (the bound layout opens it): "About" opens the about
 * dialog, whose check hears that this release is the newest, a tap on "Feedback" reaches the feedback gate (unbound: the sign-in warning), holding
 * "Feedback" exports the logs to the share sheet; unbound, the menu offers no "unbind" entry.
 * "Settings" opens the settings page, whose language choice reads the stored preference.
 */
@RunWith(RobolectricTestRunner::class)
class HeaderJobsTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the menu as the user does and returns the row of the entry with this id. */
    private fun row(id: String): View {
        idle()
        activity.headerFragment!!.binding!!.layoutBound.performClick()
        idle()
        val list: ListView = shadowOf(RuntimeEnvironment.getApplication()).latestListPopupWindow.listView!!
        val ids = (0 until list.adapter.count).map { (list.adapter.getItem(it) as PopMenuItem).id }
        assertFalse("unbind" in ids)
        return list.getChildAt(ids.indexOf(id))
    }

    private fun awaitDialog(done: (MessageDialog) -> Boolean): MessageDialog {
        waitFor(30) { (ShadowDialog.getLatestDialog() as? MessageDialog)?.takeIf(done)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as MessageDialog
    }

    @Test
    fun theMenuOpensAboutFeedbackAndTheLogExport() {
        row("about").performClick()
        idle()
        val about = ShadowDialog.getLatestDialog() as MessageDialog
        assertEquals(activity.getString(R.string.about_title), about.titleView.text.toString())
        // Its check asks the app service (stand-in) for the newest release: this one is the newest.
        AppApiServer.shared().latestAndroidRelease = JSONObject().put("version", "3.30.4")
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val answer = awaitDialog { it !== about }
        assertEquals(activity.getString(R.string.update_latest), answer.findViewById<TextView>(android.R.id.message)!!.text.toString())
        answer.dismiss()
        AppApiServer.shared().latestAndroidRelease = null

        row("feedback").performClick()
        idle()
        val notice = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val warnings = ArrayList<View>()
        notice.findViewsWithText(warnings, activity.getString(R.string.account_auth_not_ready), View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, warnings.size)

        val feedback = row("feedback")
        feedback.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 1L))
        waitFor { shadowOf(activity.application).peekNextStartedActivity() != null }
        val share = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(activity.getString(R.string.share_logs), share.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        val send = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/zip", send.type)
        val zip = send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!
        assertTrue(zip.toString().startsWith("content://ai.brironex.fileprovider/diagnostics/"))
    }

    @Test
    fun theSettingsPageReadsTheLanguagePreference() {
        row("settings").apply { assertTrue(isShown) }.performClick()
        fun settings() = activity.supportFragmentManager.fragments.filterIsInstance<RecordingPageFragment>()
            .firstOrNull { it.isResumed && it.page.pageName == "settings" }?.page
        waitFor { settings() != null }
        val page = settings()!!
        assertEquals("", page.nativeBridge.call("getAppLanguage", JSONObject().put("_dscbstub", "cb1").put("data", JSONObject()).toString()))
        val reply = bridgeReply(page.webView, "cb1")
        // The page's choices are setAppLanguage's preferences: nothing chosen yet is "system".
        assertTrue(reply, reply.contains("\"preference\":\"system\""))
    }
}
