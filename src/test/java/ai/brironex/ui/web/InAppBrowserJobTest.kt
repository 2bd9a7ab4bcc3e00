package ai.brironex.ui.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import ai.brironex.MainActivity
import org.json.JSONObject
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
import unnamed.NoteEditorHost
import unnamed.RecordingPageFragment
import unnamed.signIn
import unnamed.waitFor
import java.util.concurrent.CompletableFuture

/**
 * The in-app browser, opened by a page's onOpenInAppBrowser bridge call (here the launcher
 * screen's Knowledge page; a URL that is not http(s) is refused), and its toolbar, history and file chooser.
 */
@RunWith(RobolectricTestRunner::class)
class InAppBrowserJobTest {
    private val url = "https://docs.brironex.invalid/help"

    private fun open(intent: Intent) = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

    private fun webViewOf(activity: WebViewActivity): WebView {
        fun find(view: View): WebView? = view as? WebView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(activity.binding.webContainer)!!
    }

    /** The launcher screen's first page (Knowledge), signed in, which calls the bridge as the page sends it. */
    private fun knowledgePage(): NoteEditorHost {
        signIn("42")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.supportFragmentManager.findFragmentByTag("root:knowledge") != null }
        return (main.supportFragmentManager.findFragmentByTag("root:knowledge") as RecordingPageFragment).page
    }

    @Test
    fun opensTheUrlTitlesTheToolbarAndHidesTheOverlayWhenLoaded() {
        val context = RuntimeEnvironment.getApplication()
        val page = knowledgePage()
        fun openInApp(link: String) = page.nativeBridge.call("onOpenInAppBrowser", JSONObject().put("data", JSONObject().put("url", link)).toString())
        assertEquals(400, JSONObject(JSONObject(openInApp("javascript:alert(1)")).getString("data")).getInt("code"))
        openInApp(url)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val activity = open(shadowOf(context).nextStartedActivity)
        val webView = webViewOf(activity)
        val shadow = shadowOf(webView)
        assertEquals(url, shadow.lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.binding.loadingOverlay.visibility)

        // No title extra: the page's own title goes to the toolbar.
        shadow.webChromeClient.onReceivedTitle(webView, "Help")
        assertEquals("Help", activity.binding.toolbar.title)
        shadow.webViewClient.onPageFinished(webView, url)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(View.GONE, activity.binding.loadingOverlay.visibility)
    }

    @Test
    fun aLinkThatNoAppTakesIsRefusedToThePageAndTheAppRuns() {
        val page = knowledgePage()
        // No app on the device takes the link; the page calls from its JavaBridge thread.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val link = JSONObject().put("data", JSONObject().put("url", "nothing-takes-this://link")).toString()
        val answer = CompletableFuture.supplyAsync { page.nativeBridge.call("onOpenLink", link) }
        waitFor { answer.isDone }
        val refused = JSONObject(JSONObject(answer.get()).getString("data"))
        assertEquals(400, refused.getInt("code"))
        assertTrue(refused.getString("message"), refused.getString("message").startsWith("Cannot open URL"))
        assertFalse(page.activity.isFinishing)
    }

    @Test
    fun backGoesThroughThePageHistoryFirst() {
        val context = RuntimeEnvironment.getApplication()
        val activity = open(Intent(context, WebViewActivity::class.java).putExtra("extra_url", url))
        val webView = webViewOf(activity)
        shadowOf(webView).setCanGoBack(true)
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, shadowOf(webView).goBackInvocations)
    }

    @Test
    fun fileChooserHandsThePickedFilesToThePageOnce() {
        val context = RuntimeEnvironment.getApplication()
        val activity = open(Intent(context, WebViewActivity::class.java).putExtra("extra_url", url))
        val webView = webViewOf(activity)
        var received: Array<Uri>? = null
        var calls = 0
        val callback = ValueCallback<Array<Uri>> { received = it; calls++ }
        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, callback, null))

        val picked = Uri.parse("content://files/1")
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), received!!.toList())
        assertEquals(1, calls)
        assertNull(activity.filePathCallback)
    }
}
