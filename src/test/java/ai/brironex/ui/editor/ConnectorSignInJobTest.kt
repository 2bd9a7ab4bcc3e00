package ai.brironex.ui.editor

import ai.brironex.MainActivity
import android.net.Uri
import android.os.Looper
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.chooseInTheHeaderMenu
import unnamed.RecordingPageFragment
import unnamed.bridgeReply
import unnamed.waitFor
import unnamed.signIn

/**
 * A connector's sign-in from the connectors page (the header menu's "Connectors" on the
 * launcher screen): the page's openAuthSession shows the
 * provider's page, and the provider's redirect to the loopback address (as the browser follows it)
 * ends the session with the redirect, which the page gets through its callback.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectorSignInJobTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun bindThePhone() {
        signIn("42")
    }

    @Test
    fun theProvidersRedirectToTheLoopbackEndsTheSignIn() {
        val port = ServerSocket(0).use { it.localPort }
        // The header menu's "Connectors" entry on the launcher screen opens the connectors page.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        chooseInTheHeaderMenu(activity, "connectors") { it.ivLogo }
        fun connectors() = activity.supportFragmentManager.fragments.filterIsInstance<RecordingPageFragment>()
            .firstOrNull { it.isResumed && it.page.pageName == "connectors" }?.page
        waitFor { connectors() != null }
        val page = connectors()!!
        val authorize = "https://provider.invalid/authorize?client_id=c1&redirect_uri=" + Uri.encode("http://127.0.0.1:$port/callback")
        val envelope = JSONObject().put("_dscbstub", "cb7").put("data", JSONObject().put("url", authorize))
        assertEquals("", page.nativeBridge.call("openAuthSession", envelope.toString()))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        val redirect = URL("http://127.0.0.1:$port/callback?code=abc&state=s1").openConnection() as HttpURLConnection
        assertEquals(200, redirect.responseCode)
        val reply = bridgeReply(page.webView, "cb7")
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(reply, reply.contains("cb7") && reply.contains("completed") && reply.contains("callback?code=abc&state=s1"))
    }
}
