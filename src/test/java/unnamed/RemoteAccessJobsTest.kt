package unnamed

import ai.brironex.BrironexApp
import android.os.Looper
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.SyncServer

/**
 * Job 38 (the Coremio entry) and a shared link handed to the desktop, through the relay link of
 * RemoteAccess as the app makes it (BrironexApp.remoteAccess), against the relay and desktop
 * stand-in (DesktopRelay) behind the hub stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteAccessJobsTest {
    private val hub = SyncServer.shared().hub
    private val app get() = RuntimeEnvironment.getApplication() as BrironexApp

    @Before
    fun bindThePhoneToADesktop() {
        bindThePhoneToDesktopA(app, hub) {
            hub.addDesktop("pc-a", "Office PC", true).coremioConnected = true
            hub.addDesktop("pc-b", "Home PC", false)
        }
    }

    /** Runs block on the remote access's scope, letting the main looper run until it ends. */
    private fun <T> onScope(block: suspend () -> T): T = runOnScope(app.remoteAccess.scope, block)

    @Test
    fun coremioEntryAndSharedLinkGoToTheBoundDesktopOverTheRelay() {
        val access = app.remoteAccess
        // The app's remote access links to the bound desktop as it is made.
        waitFor { access.isConnected() }
        assertTrue(access.isConnected())

        val store = CoremioEntryStore(app.getSharedPreferences("coremio-test", 0))
        val query = ChatQueryController(store, access.scope) { "42:pc-a" }
        val shown = onScope {
            val answer = CompletableFuture<Boolean>()
            query.loadEntry(true, "pc-a", query.generation, "42") { answer.complete(it) }
            answer.getNow(null)
        }
        assertEquals(true, shown)
        assertEquals(ChatProtocol.channels.toSet(), hub.desktops["pc-a"]!!.listening)
        assertTrue(JSONObject(store.preferences.getString("known", "")!!).getBoolean("connected"))

        // The desktop's Coremio chat changes: its push reaches the listeners as an entry event.
        val events = mutableListOf<JSONObject>()
        access.addEventListener(this, "42") { events += JSONObject(it) }
        SyncServer.shared().relay.push("pc-a", "renderer.coremioChatChanged", org.json.JSONArray().put(JSONObject().put("type", "connection")))
        waitFor { events.isNotEmpty() }
        assertEquals("event" to "pc-a", events[0].getString("type") to events[0].getString("device_id"))
        assertEquals("renderer.coremioChatChanged", JSONObject(events[0].getString("payload")).getString("channel"))
        access.detach(this)

        val link = SharedLinkRequest("https://example.org/a", "A page", null)
        assertTrue(onScope { access.sendSharedLink(link) })
        assertEquals(setOf("https://example.org/a"), hub.desktops["pc-a"]!!.ingested)

        // A desktop too old for the remote calls: the entry reads as not connected.
        hub.desktops["pc-a"]!!.tooOld = true
        assertEquals(false, onScope {
            val answer = CompletableFuture<Boolean>()
            query.loadEntry(false, "pc-a", query.generation, "42") { answer.complete(it) }
            answer.getNow(null)
        })
        assertFalse(onScope { access.sendSharedLink(link) })

        // An offline desktop cannot be reached through the relay.
        val offline = runCatching { onScope { access.sendRequest("pc-b", "remoteWeb.listen", "{}", 10_000L) } }
        assertEquals("target_offline", (offline.exceptionOrNull() as ServiceException).code)
    }

    @Test
    fun desktopFilesComeThroughTheBridgeClientOverTheRelay() {
        val path = "C:/Users/me/Documents/report.txt"
        val content = ByteArray(100_000) { (it % 251).toByte() }
        hub.desktops["pc-a"]!!.files[path] = content
        val client = app.remoteAccess.gatewayClient()!!

        val desktops = onScope { client.listDesktops("42") }.getJSONArray("desktops")
        assertEquals(mapOf("pc-a" to true, "pc-b" to false),
            (0 until desktops.length()).associate { desktops.getJSONObject(it).let { d -> d.getString("device_id") to d.getBoolean("online") } })

        val request = JSONObject().put("desktop_id", "pc-a")
            .put("body", JSONObject().put("method", "remoteWeb.fileVersion").put("params", JSONObject().put("path", path)))
        val version = JSONObject(onScope { client.handleDesktopRequest(request) }).getJSONObject("data")
        assertEquals("completed", version.getString("status"))
        assertEquals(100_000, version.getJSONObject("body").getJSONObject("result").getInt("size"))

        val source = DesktopFileSource("pc-a", path)
        assertEquals(100_000L, onScope { client.inspectLocalPath(source, null) }!!.size)
        val copy = java.io.File(app.cacheDir, "report.txt").apply { delete() }
        onScope { client.downloadRemoteFile("pc-a", path, copy) }
        assertTrue(content.contentEquals(copy.readBytes()))
        onScope { client.openLocalFile(source, null) }
        assertEquals(setOf(path), hub.desktops["pc-a"]!!.opened)

        // A file that is not there, and a desktop that is offline, come back as failed replies.
        val missing = runCatching { onScope { client.downloadRemoteFile("pc-a", "C:/gone.txt", java.io.File(app.cacheDir, "gone.txt")) } }
        assertEquals("Error: ENOENT: no such file", (missing.exceptionOrNull() as ServiceException).code)
        val offline = JSONObject(onScope { client.handleDesktopRequest(request.put("desktop_id", "pc-b")) }).getJSONObject("data")
        assertEquals("failed", offline.getString("status"))
        assertEquals("target_offline", offline.getString("error_code"))
    }

    @Test
    fun remoteDesktopIsServedToTheViewerByALocalTunnelOverTheRelay() {
        val sessions = app.remoteAccess.desktopSessions
        val session = onScope { sessions.requestSession("pc-a") }
        assertEquals("Office PC", session.name)
        assertTrue(session.url, session.url.startsWith("http://127.0.0.1:"))
        val page = CompletableFuture.supplyAsync { java.net.URL(session.url).readText() }
        waitFor { page.isDone }
        assertTrue(page.get().contains("Screen of Office PC"))

        fun failure(deviceId: String) = (runCatching { onScope { sessions.requestSession(deviceId) } }.exceptionOrNull() as ServiceException).code
        assertEquals("desktop_offline", failure("pc-b"))
        hub.desktops["pc-a"]!!.remoteDesktop = false
        assertEquals("remote_desktop_disabled", failure("pc-a"))
    }
}
