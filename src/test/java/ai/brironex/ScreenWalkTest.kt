package ai.brironex

import ai.brironex.ui.bind.BindValueActivity
import ai.brironex.ui.editor.NoteEditorActivity
import ai.brironex.ui.scan.ScanQRCodeActivity
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import org.json.JSONObject
import unnamed.BottomSheetFragment
import unnamed.RecordingPageFragment
import unnamed.signIn
import unnamed.waitFor

/**
 * The ways in from the first screen, followed by touch on a 360x740 dp phone: each control tapped
 * (a touch down and up at its centre, through its window) is shown, more than 0 px and whole on the
 * screen, and the tap does what it must; on each screen reached, so is every shown control and text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class ScreenWalkTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // what is due, a frame's layout too

    /** The launcher activity, started as the system starts it. */
    private fun start(): MainActivity = started(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        .let { it.setClassName(app, app.packageManager.queryIntentActivities(it, 0).single().activityInfo.name) })

    @Suppress("UNCHECKED_CAST") // The activity that [intent] names, made from it as the system does, and checked.
    private fun <T : Activity> started(intent: Intent): T = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent)
        .setup().get().also { settle(); screen(it.window.decorView) }

    /** The activity that the last tap started, of [kind], made from its intent. */
    private fun <T : Activity> next(kind: Class<T>): T =
        started<T>(shadowOf(app).nextStartedActivity.also { assertEquals(kind.name, it?.component?.className) })

    /** [view] is shown, more than 0 px each way and whole on the screen. */
    private fun whole(view: View) {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val screen = app.resources.displayMetrics.run { Rect(0, 0, widthPixels, heightPixels) }
        fun where() = "${runCatching { app.resources.getResourceEntryName(view.id) }.getOrDefault("#${view.id}")} ${view.javaClass.simpleName}" +
            " [${at[0]},${at[1]} ${view.width}x${view.height}] on ${screen.width()}x${screen.height()}"
        if (!view.isShown) fail("not shown: ${where()}")
        if (view.width <= 0 || view.height <= 0) fail("0 px: ${where()}")
        if (!screen.contains(Rect(at[0], at[1], at[0] + view.width, at[1] + view.height))) fail("off the screen: ${where()}")
    }

    /** Every shown control and text under [root] (a WebView measures 0x0 under Robolectric: left out). */
    private fun screen(root: View) {
        if (!root.isShown || root is WebView) return
        if (root.isClickable || (root is TextView && root.text.isNotBlank())) whole(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) screen(root.getChildAt(i))
    }

    /** A finger's touch on [view]'s centre, given to the root of its window. */
    private fun tap(view: View?) {
        whole(view!!)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val (x, y, t) = Triple(at[0] + view.width / 2f, at[1] + view.height / 2f, SystemClock.uptimeMillis())
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        settle()
    }

    /** The dialog or sheet that the last tap showed, checked. */
    private fun dialog() = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing); screen(it.window!!.decorView) }

    /** The tab [button] shows its page [route]. */
    private fun tab(main: MainActivity, button: View, route: String) {
        fun shown() = main.supportFragmentManager.findFragmentByTag("root:$route")?.view?.isShown == true
        tap(button)
        waitFor { shown() }
        assertTrue("$route not shown", shown())
        screen(main.window.decorView)
    }

    @Test
    fun theWaysInFromTheStartAreReachedByTouch() {
        // Unbound: Bind now leads to the bind guide, whose button opens the scanner; the account menu's first and last rows open their dialogs.
        var main = start()
        tap(main.headerFragment!!.binding!!.btnBindNow)
        tap(next(BindValueActivity::class.java).findViewById(R.id.btn_bind_now))
        next(ScanQRCodeActivity::class.java)
        for (row in listOf(0, 4)) { // Accounts, About
            tap(main.headerFragment!!.binding!!.layoutBound)
            val menu = shadowOf(app).latestListPopupWindow.apply { assertTrue(isShowing) }.listView!!
            screen(menu.rootView)
            tap(menu.getChildAt(row))
            dialog().dismiss()
        }

        // Signed in: each tab, the record setup, the capture menu and its New note.
        signIn("42")
        main = start()
        val nav = main.binding
        tab(main, nav.tabWorkspace, "workspace")
        tab(main, nav.tabKnowledge, "knowledge")
        tab(main, nav.btnHomeChat, "chat")
        tap(nav.tabRecord)
        tap(dialog().findViewById(R.id.recording_setup_cancel))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        tap(nav.btnCapture)
        val sheet = main.supportFragmentManager.fragments.filterIsInstance<BottomSheetFragment>().single().requireDialog()
        screen(sheet.window!!.decorView)
        tap(sheet.findViewById<LinearLayout>(R.id.action_rows)!!.getChildAt(0))
        assertTrue(next(NoteEditorActivity::class.java).intent.getBooleanExtra(NoteEditorActivity.EXTRA_NEW_NOTE, false))

        // The Knowledge page's way to the note list (a touch on its web page, sent as the page sends it): the header's filter and search.
        (main.supportFragmentManager.findFragmentByTag("root:knowledge") as RecordingPageFragment).page.nativeBridge
            .call("onNavigate", JSONObject().put("data", JSONObject().put("to", "UPLOAD_QUEUE")).toString())
        waitFor { main.headerFragment?.view?.isShown == true }
        screen(main.window.decorView)
        val header = main.headerFragment!!.binding!!
        tap(header.uploadFilter)
        dialog().apply { assertTrue(findViewById<View>(R.id.library_type_choices)!!.isShown) }.dismiss()
        tab(main, header.queueSearch, "knowledge")
    }
}
