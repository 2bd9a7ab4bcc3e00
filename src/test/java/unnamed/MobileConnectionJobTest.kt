package unnamed

import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.SyncServer

/**
 * The mobile connection socket of a mobile (workspace) account, against the hub stand-in on
 * 127.0.0.1. The test stores the account as the platform sign-in would (ScanJobsTest runs that),
 * and the phone switches to it in the header's account list.
 */
@RunWith(RobolectricTestRunner::class)
class MobileConnectionJobTest {
    private val hub = SyncServer.shared().hub
    private val app get() = RuntimeEnvironment.getApplication() as BrironexApp

    @Before
    fun switchToAMobileAccount() {
        hub.reset()
        // A network with internet, which the socket's messages wait for.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork!!, capabilities)
        NetworkMonitor.refresh(false)
        signIn("42")
        val config = MobileApiClient().lookup("https://work.platform.example/mobile/platform-config", "code-1")
        AccountJobsTest.server.platformConfigs["/mobile/platform-config"] = config.toJson().toString()
        val account = ProfileEntry(config, "member-1", "Team", Session2("mobile-token-1", "mobile-refresh-1", 3600.0, "session-1", expiresIn(3600)), "phone-1", null)
        val store = SecureStorage.getLegacyStore()
        synchronized(store) {
            val state = store.loadState()
            state.getJSONObject("accounts").put(account.id, AccountStorage.accountToJson(account))
            store.writeState(state)
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        chooseInTheHeaderMenu(main, "accounts")
        val list = ShadowDialog.getLatestDialog() as MessageDialog
        (0 until list.rootLayout.childCount).map { list.rootLayout.getChildAt(it) }
            .first { (it as? TextView)?.text?.startsWith("Team") == true }.performClick()
        waitFor { main.isFinishing }
        assertEquals(account.id, SecureStorage.getConfig().currentAccount.activeAccountId)
    }

    /** The phone signed out again, and the hub's sockets closed, as the next tests expect. */
    @After
    fun signOut() {
        SecureStorage.getConfig().setLocalAccount(null, AccountScope.GLOBAL) {}
        hub.dropMobile()
    }

    /** The Chat tab's page connects the hub, as the page does on opening. */
    private fun openTheChatTab(): RecordingPageFragment {
        ChatHub.registry.clear()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.binding.btnHomeChat.apply { assertTrue(isShown) }.performClick()
        waitFor { activity.supportFragmentManager.findFragmentByTag("root:chat") != null }
        val chat = activity.supportFragmentManager.findFragmentByTag("root:chat") as RecordingPageFragment
        assertEquals("", chat.page.nativeBridge.call("chatHubConnect", JSONObject().put("_dscbstub", "cb1").put("data", JSONObject()).toString()))
        return chat
    }

    @Test
    fun theChatTabOpensTheSocketThatHandsOnHubEventsAndRenewsBeforeEachExpiry() {
        hub.connectionSeconds = 6
        val chat = openTheChatTab()
        val link = ChatHub.Companion.getInstance(app).localLink
        waitFor { link.isConnected }
        assertTrue(link.isConnected)
        hub.pushMobile(JSONObject().put("type", "chat.delta").put("session_id", "s1").put("chunk", "Hel").put("secret", "x"))
        val event = loadedScript(chat.page.webView) { it.substringAfter("\"method\":\"onChatHubEvent\"", "").contains("response.stream.delta") }.orEmpty()
        assertTrue(event.contains("Hel") && !event.contains("secret"))
        // The hub asks for a renewal halfway to each expiry: after three, the first expiry has passed on the same socket.
        val generation = link.client!!.generation
        waitFor { hub.renewals.size >= 3 }
        assertEquals(listOf("mobile-token-1", "mobile-token-1", "mobile-token-1"), hub.renewals.take(3))
        assertTrue(link.isConnected)
        assertEquals(generation, link.client!!.generation)
        // The page disconnecting the hub closes the socket, and no new one is opened.
        chat.page.nativeBridge.call("chatHubDisconnect", JSONObject().put("data", JSONObject()).toString())
        waitFor { hub.mobileSockets.isEmpty() && !link.isConnected }
        assertEquals("disconnected", link.client!!.status)
        assertFalse(link.client!!.shouldConnect)
    }

    @Test
    fun aDroppedSocketConnectsAgainARefusedTicketWaitsLongerAndARefusedSocketEndsIt() {
        openTheChatTab()
        val link = ChatHub.Companion.getInstance(app).localLink
        val client = link.client!!
        waitFor { link.isConnected }
        // The hub drops the socket: it is given up (ContinuationTask case 22's handling) and opened again after a second.
        val generation = client.generation
        hub.dropMobile()
        waitFor { client.generation > generation && link.isConnected }
        assertTrue(link.isConnected)
        // A refused ticket fails each attempt and the waits double; the hub taking tickets again connects it.
        hub.refuseTickets = 503
        hub.dropMobile()
        waitFor { client.retryDelayMs >= 8000L }
        assertFalse(link.isConnected)
        assertEquals("disconnected", client.status)
        hub.refuseTickets = 0
        waitFor { link.isConnected }
        assertEquals(1000L, client.retryDelayMs)
        // A hub that refuses the socket (401) refused the account: the client stops.
        hub.refuseSockets = true
        hub.dropMobile()
        waitFor { client.status == "failed" }
        assertFalse(client.shouldConnect)
        assertFalse(link.isConnected)
    }
}
