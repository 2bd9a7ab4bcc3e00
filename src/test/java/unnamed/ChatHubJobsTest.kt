package unnamed

import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import okhttp3.Request
import okhttp3.WebSocketListener
import stubs.server.SyncServer
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * The chat hub's rules that the desktop panel and the Chat and Knowledge tabs rest on (these run
 * from the launcher screen in TabBridgeJobsTest): the hub as the bridge takes it (ChatHub.Companion.getInstance),
 * against the hub stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class ChatHubJobsTest {
    private val hub = SyncServer.shared().hub

    @Before
    fun bindThePhone() {
        signIn("42")
        hub.reset()
        ChatHub.registry.clear()
    }

    private fun chatHub() = ChatHub.Companion.getInstance(RuntimeEnvironment.getApplication())

    private fun reply(call: ((String) -> Unit) -> Unit): JSONObject {
        val result = CompletableFuture<String>()
        call { result.complete(it) }
        return JSONObject(result.get(20, TimeUnit.SECONDS))
    }

    @Test
    fun desktopsAreListedAndBindingOneIsKeptAndReported() {
        hub.addDesktop("pc-a", "Office PC", true)
        hub.addDesktop("pc-b", "Home PC", false)
        val chat = chatHub()
        assertSame(chat, chatHub())
        val devices = reply { done -> chat.devices { done(it as String) } }
        assertEquals(200, devices.getInt("code"))
        val listed = devices.getJSONObject("data").getJSONArray("devices")
        assertEquals(setOf("pc-a", "pc-b"), (0 until listed.length()).map { listed.getJSONObject(it).getString("device_id") }.toSet())

        val events = mutableListOf<String>()
        chat.statusListeners.listeners["page"] = { _: Any?, payload: Any? -> events += payload as String }
        val chosen = reply { done -> chat.selectDesktop(JSONObject().put("desktop_device_id", " pc-a ")) { done(it as String) } }
        assertEquals("success", chosen.getString("status"))
        assertEquals("pc-a", hub.boundDesktopId)
        assertEquals("pc-a", chat.bindingState().getJSONObject("desktop_binding").getString("desktop_device_id"))
        shadowOf(Looper.getMainLooper()).idle() // the status goes out on the main thread
        assertEquals("pc-a", JSONObject(events.last()).getJSONObject("desktop_binding").getString("desktop_device_id"))

        // The binding now comes from the hub's store: the stand-in changing it is not seen.
        hub.boundDesktopId = "pc-b"
        val binding = reply { done -> chat.desktopBinding { done(it as String) } }
        assertEquals("pc-a", binding.getJSONObject("data").getString("desktop_device_id"))

        val missing = reply { done -> chat.selectDesktop(JSONObject().put("desktop_device_id", "  ")) { done(it as String) } }
        assertEquals(400, missing.getInt("code"))

        // Another account signed in: the binding kept for the former one is not shown.
        signIn("43")
        assertFalse(chat.bindingState().has("desktop_binding"))
    }

    @Test
    fun aChatMessageGoesToTheBoundDesktopWithAnAttachmentUploadedFirst() {
        hub.addDesktop("pc-a", "Office PC", true)
        hub.boundDesktopId = "pc-a"
        val chat = chatHub()
        // As the Chat tab's upload and send reach the hub (NativeBridge's chatHubUploadAttachment and chatHubSendMessage).
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("kind", "file")
            .addFormDataPart("name", "plan.txt").addFormDataPart("role", "user")
            .addPart(MultipartBody.Part.createFormData("file", "plan.txt", "Q3 plan".toByteArray().toRequestBody("text/plain".toMediaType())))
        val uploaded = reply { done -> chat.runOnMain(MultipartRequestTask(chat, form, { text: Any? -> done(text as String) }, 1)) }
        val attachment = uploaded.getJSONObject("data").getString("attachment_id")
        assertEquals("Q3 plan", String(hub.attachmentBytes[attachment]!!))
        val message = JSONObject().put("content", "Summarise it").put("attachments", JSONArray().put(attachment))
        val sent = reply { done -> chat.withEndpoint(JsonRequestTask(message, chat, "/v1/chat/messages", done, 1)) }
        assertEquals(sent.getJSONObject("data").getString("message_id"), hub.messages.single().getString("message_id"))
        assertEquals("Summarise it", hub.messages.single().getString("content"))
    }

    @Test
    fun aHubThatIsDownAnswersInTheEnvelope() {
        hub.down = true
        val binding = reply { done -> chatHub().desktopBinding { done(it as String) } }
        assertEquals(503, binding.getInt("code"))
        assertEquals("failed", binding.getString("status"))
    }

    @Test
    fun aReplyCutOffMidwayAnswersInTheEnvelopeAndTheNextFetchGoesOut() {
        hub.addDesktop("pc-a", "Office PC", true)
        val chat = chatHub()
        hub.cut = true
        assertEquals(503, reply { done -> chat.devices { done(it as String) } }.getInt("code"))
        hub.cut = false
        assertEquals(200, reply { done -> chat.devices { done(it as String) } }.getInt("code"))
    }

    @Test
    fun connectFailsWithoutTheHubsSocketOrForAnotherAccountAndBacksOff() {
        val chat = chatHub()
        val result = CompletableFuture<String>()
        hub.down = true
        chat.connect(true, false) { result.complete(it as String) }
        // The hub is down and refuses the socket: the attempt fails and a reconnect is queued.
        waitFor { result.isDone }
        assertEquals(400, JSONObject(result.get()).getInt("code"))
        assertTrue(chat.reconnectTask != null)
        assertEquals(2000L, chat.reconnectDelay)
        val delays = (1..6).map { chat.reconnectDelay.also { chat.scheduleReconnect() } }
        assertEquals(listOf(2000L, 4000L, 8000L, 16000L, 30000L, 30000L), delays)
        chat.disconnect()
        assertNull(chat.reconnectTask)
        assertEquals("disconnected", chat.status)

        // Another account signed in since the hub was made: it does not connect.
        signIn("43")
        val refused = reply { done -> chat.connect(false, false) { done(it as String) } }
        assertEquals(400, refused.getInt("code"))
        assertEquals("failed", chat.status)

        // Signed in again as 42 (a rebind in the same workspace): the hub as the bridge takes it is a new one, which connects.
        hub.down = false
        signIn("42")
        val again = chatHub()
        assertTrue(again !== chat)
        again.connect(false, false) {}
        waitFor { again.status == "connected" }
        assertEquals("connected", again.status)
        again.disconnect()
    }

    @Test
    fun anAnswersArtifactSourceIsResolvedOnTheBoundDesktopAndKept() {
        hub.addDesktop("pc-a", "Office PC", true).artifacts["s1/m1/a1"] = JSONObject().put("path", "C:/plan.docx")
        hub.boundDesktopId = "pc-a"
        val chat = chatHub()
        val ids = JSONObject().put("session_id", "s1").put("message_id", "m1").put("artifact_id", "a1")
        val resolved = reply { done -> chat.resolveArtifactSource(ids) { done(it) } }
        assertEquals("completed", resolved.getJSONObject("data").getString("status"))
        fun kept() = JSONObject(chat.cachedArtifact(ids)).getJSONObject("data").optString("path")
        assertEquals("C:/plan.docx", kept())
        // The desktop offline: 409, and the kept source stays; a source no longer found is dropped.
        hub.desktops["pc-a"]!!.online = false
        assertEquals(409, reply { done -> chat.resolveArtifactSource(ids) { done(it) } }.getInt("code"))
        assertEquals("C:/plan.docx", kept())
        hub.desktops["pc-a"]!!.online = true
        hub.desktops["pc-a"]!!.artifacts.clear()
        assertEquals(404, reply { done -> chat.resolveArtifactSource(ids) { done(it) } }.getInt("code"))
        assertEquals("", kept())
        val incomplete = reply { done -> chat.resolveArtifactSource(JSONObject().put("session_id", "s1")) { done(it) } }
        assertEquals(400, incomplete.getInt("code"))
    }

    @Test
    fun deviceEventsOnTheHubsSocketUpdateTheKeptDevicesAndTheBoundDesktop() {
        hub.addDesktop("pc-a", "Office PC", true)
        hub.addDesktop("pc-b", "Home PC", true)
        val chat = chatHub()
        reply { done -> chat.devices { done(it as String) } }
        reply { done -> chat.selectDesktop(JSONObject().put("desktop_device_id", "pc-a")) { done(it as String) } }
        val socket = OkHttpClient().newWebSocket(Request.Builder().url("ws://127.0.0.1:9/").build(), object : WebSocketListener() {})
        chat.socket = socket
        val session = TokenManager.loadCredentials()!!
        fun event(text: String, generation: Int = chat.generation) = DeviceStatusUpdater(chat, socket, generation, text, session).run()
        fun ids() = chat.bindingState().getJSONArray("devices").let { list -> (0 until list.length()).map { list.getJSONObject(it).getString("device_id") } }
        fun boundOnline() = chat.bindingState().getJSONObject("desktop_binding").getBoolean("desktop_online")

        assertTrue(boundOnline())
        event("""{"type":"device.changed","device_id":"pc-a","change":"offline"}""")
        assertFalse(boundOnline())
        event("""{"type":"device.changed","device_id":"pc-a","change":"online"}""", chat.generation + 1)
        assertFalse(boundOnline())
        // A snapshot replaces the devices it names and keeps the others; the bound one missing is offline.
        event("""{"type":"device.changed","device_id":"pc-a","change":"online"}""")
        assertTrue(boundOnline())
        event("""{"type":"devices.snapshot","devices":[{"device_id":"pc-b","device_name":"Den"},{"device_id":"pc-c"}]}""")
        assertEquals(listOf("pc-a", "pc-b", "pc-c"), ids())
        assertEquals("Den", chat.bindingState().getJSONArray("devices").getJSONObject(1).getString("device_name"))
        assertFalse(boundOnline())
        socket.cancel()
    }

    /** What the page hears from the hub (its status changes and events), as the Chat tab listens. */
    private val events = java.util.concurrent.CopyOnWriteArrayList<Pair<String, String>>()
    private fun listenAsThePage(chat: ChatHub) {
        chat.statusListeners.listeners["page"] = { name: Any?, payload: Any? -> events += name as String to payload as String }
    }
    /** The phone bound to pc-a, its chat connected with the page listening, until the hub's snapshot is in. */
    private fun aChatConnectedAsThePage(): ChatHub {
        bindThePhoneToDesktopA(hub)
        val chat = chatHub()
        listenAsThePage(chat)
        chat.connect(true, false) {}
        waitFor { snapshotIn() }
        return chat
    }
    private fun snapshotIn() = events.any { it.first == "onChatHubEvent" && "devices.snapshot" in it.second }
    private fun assertLastStatusConnectedWithTheBinding() {
        val last = JSONObject(events.last { it.first == "onChatHubStatusChange" }.second)
        assertEquals("connected", last.getString("status"))
        assertEquals("pc-a", last.getJSONObject("desktop_binding").getString("desktop_device_id"))
        assertEquals("pc-a", last.getJSONArray("devices").getJSONObject(0).getString("device_id"))
    }

    @Test
    fun onceTheHubsSnapshotIsInThePagesLastStatusIsConnectedWithTheBindingAlsoAfterADroppedChat() {
        val chat = aChatConnectedAsThePage()
        assertLastStatusConnectedWithTheBinding()
        // The hub drops the chat: once the new socket's snapshot is in, the same.
        events.clear()
        hub.dropChat()
        waitFor(step = java.time.Duration.ofMillis(50)) { snapshotIn() }
        assertLastStatusConnectedWithTheBinding()
        chat.disconnect()
    }

    @Test
    fun aHubThatWasDownIsReconnectedAlsoWhenARetrysRefusalComesLate() {
        val chat = aChatConnectedAsThePage()
        events.clear()
        // The hub goes down and drops the chat: the first retry (1 s on) is refused at once, the
        // second (2 s later) only after 0.6 s, past the 2.5 s that the first refusal's status is held back.
        hub.down = true
        hub.dropChat()
        val looper = shadowOf(Looper.getMainLooper())
        waitFor { chat.reconnectDelay == 2000L }
        looper.idleFor(Duration.ofSeconds(1))
        waitFor { chat.reconnectDelay == 4000L }
        looper.idleFor(Duration.ofSeconds(2))
        looper.idleFor(Duration.ofMillis(600))
        waitFor(seconds = 5) { chat.reconnectTask != null }
        // The hub is back: the chat connects by itself.
        hub.down = false
        waitFor(step = Duration.ofMillis(50)) { snapshotIn() }
        assertLastStatusConnectedWithTheBinding()
        chat.disconnect()
    }
}
