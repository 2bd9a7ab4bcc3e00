/*
 * The app's access to the paired desktop, made once per process on first use (BrironexApp.
 * remoteAccess). It keeps one relay link (a RemoteSession) to the bound desktop: the relay
 * websocket (the hub's /v1/relay/ws; the setting `brironex.relay.url`, a system property, points
 * it at another server) with the account's auth headers, a channel opened there to the desktop,
 * and JSON-RPC over that channel, authenticated by cli.authenticate. sendRequest makes one call
 * over it. The link starts when the app makes this class and again for a newly bound desktop; its
 * status drives isActive and the Coremio entry events of the activities that listen. Beside it
 * stand the main screen's Coremio entry state (generation, key, availability).
 */
package unnamed

import android.app.Activity
import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class RemoteAccess(val app: Application) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    var entryGeneration = 0
    var entryKey: Pair<String, String?>? = null
    val entryAvailable = MutableStateFlow(false)
    private val entryListeners = LinkedHashMap<Any, Pair<String?, (CoremioEntryEvent) -> Unit>>()

    /** Whether the relay link to the bound desktop stands; the link sets it. */
    val isActive = MutableStateFlow(false)

    private val http = OkHttpClient()

    /** The desktop the link is for; the session counts as active only while it is still this one. */
    @Volatile
    private var linkedDesktop = ""

    val session = RemoteSession(scope, { url -> hello(url) }, { hello -> openChannel(hello) }, { credentials() },
        { linkedDesktop }, { event -> onStatus(event) }, null)

    init {
        scope.launch {
            try {
                init()
            } catch (error: Exception) {
                // An unbound phone or an unreachable desktop leaves the link to its reconnects.
                Logger2.w("remote_link_failed: ${Errors.codeOf(error) ?: error.message}")
            }
        }
        scope.launch {
            // The link is the account's: a change of account (switch, sign-out, unbind) ends it.
            SecureStorage.getConfig().accountFlow.map { it.scopeKey() }.distinctUntilChanged().drop(1)
                .collect { session.disconnect("account_changed") }
        }
        scope.launch {
            // A push names its channel and args in its params ({"channel", "args"}).
            session.messages.collect { message ->
                val push = message.optJSONObject("params") ?: message
                notifyEntry(CoremioEntryEvent("event", linkedDesktop, push.toString()))
            }
        }
    }

    /** Links to the desktop the account is bound to (at start, and when the editor opens). */
    suspend fun init() {
        link(ChatHub.Companion.getInstance(app).bindingState()
            .optJSONObject("desktop_binding")?.optString("desktop_device_id").orEmpty())
    }

    fun isConnected(): Boolean = isActive.value

    /** Links to the desktop (once per desktop) and connects; a failed connect throws its code. */
    suspend fun link(desktopId: String) {
        if (desktopId.isBlank()) throw ServiceException("desktop_unbound")
        if (linkedDesktop != desktopId) {
            // The link to a formerly bound desktop goes before the session attaches to the new one.
            session.disconnect("desktop_changed")
            linkedDesktop = desktopId
            session.addSubscriber(this)
            session.attach(relayUrl(), desktopId)
        }
        session.refresh()
    }

    private fun relayUrl() = System.getProperty("brironex.relay.url")
        ?: DefaultEndpoints.fallback.wsUrl.replace("/v1/chat/ws", "/v1/relay/ws")

    private fun hello(url: String, desktopId: String = linkedDesktop, online: Boolean = true, name: String = ""): ClientHello {
        val auth = ChatHub.buildSignedAuth(ChatHub.Companion.getInstance(app), null, 2)
            ?: throw ServiceException("authentication_required")
        @Suppress("UNCHECKED_CAST")
        return ClientHello(url, ChatHub.authHeaders(auth) as Map<String, String>, desktopId, online, name)
    }

    private fun credentials(desktopId: String = linkedDesktop): DeviceInfoResponse {
        val auth = ChatHub.buildSignedAuth(ChatHub.Companion.getInstance(app), null, 2)
            ?: throw ServiceException("authentication_required")
        return DeviceInfoResponse(auth.auid, auth.accessToken, auth.deviceId, desktopId, accountId = auth.auid)
    }

    /** Opens the relay websocket and, over it, a channel to the desktop. */
    private suspend fun openChannel(hello: ClientHello): ByteChannel = openRelay(hello).openChannel(hello.desktopId)

    private fun openRelay(hello: ClientHello): ChannelMultiplexer {
        val frames = FrameChannel()
        val request = Request.Builder().url(hello.url)
            .apply { hello.headers.forEach { (name, value) -> header(name, value) } }
            .header("Sec-WebSocket-Protocol", "brironex-relay.v1")
            .build()
        val socket = http.newWebSocket(request, frames.listener)
        frames.connection.set(socket)
        if (frames.failure.get() != null) socket.cancel()
        return ChannelMultiplexer(frames, scope) {}
    }

    /**
     * A viewer's remote-desktop sessions, new for each bridge (its destroy ends them): a desktop from
     * the hub's list opens one over its own relay channel (remoteDesktop.open), and a local tunnel on
     * 127.0.0.1 serves it to the viewer, each of its connections a new channel to the desktop.
     */
    fun desktopSessions(): ConnectionRegistry {
        val hub = ChatHub.Companion.getInstance(app)
        return ConnectionRegistry(
            scope,
            Dispatchers.Main.immediate,
            { hubDevices(hub) },
            { deviceId ->
                val desktop = listDesktops(hub).firstOrNull { it.deviceId == deviceId }
                hello(relayUrl(), deviceId, desktop?.online == true, desktop?.deviceName.orEmpty())
            },
            ::connectRouted,
            { _, _, _ -> null },
            { credentials("") },
            { TokenManager.loadCredentials()?.auid },
            { false },
            ::startTunnel,
            scope,
        )
    }

    /** Opens the relay that hello names and, over it, a channel to the desktop (a session's route). */
    suspend fun connectRouted(hello: ClientHello): ClientFactory {
        val relay = openRelay(hello)
        return ClientFactory(relay.openChannel(hello.desktopId), hello.desktopId) { relay.openChannel(hello.desktopId) }
    }

    /** A local tunnel on 127.0.0.1 whose each connection is the channel that handler opens. */
    fun startTunnel(handler: Any): TunnelServer {
        @Suppress("UNCHECKED_CAST")
        return TunnelServer(scope, handler as suspend () -> ByteChannel, { stage, error -> Logger5.logFailure(stage, error) }, 0)
    }

    /**
     * The desktop's web pages and file uploads through a local tunnel on 127.0.0.1 (the bridge's
     * embedded pages, uploads and presentation exports): the desktop opens a loopback session
     * (remoteWeb.loopback) and each local connection becomes a channel to it that starts with the
     * session's stream line, as a remote-desktop session's does. The cookie is the one the desktop
     * admits the session's requests with.
     */
    suspend fun connect(deviceId: String): ServerEndpoint {
        val session = JSONObject(sendRequest(deviceId, "remoteWeb.loopback", "{}", 30_000L) as String)
        val line = JSONObject().put("type", "stream").put("session_id", session.getString("session_id"))
            .put("token", session.getString("token")).toString() + "\n"
        val hello = hello(relayUrl(), deviceId)
        val tunnel = startTunnel(suspend {
            val channel = openRelay(hello).openChannel(deviceId)
            channel.write(line.toByteArray(Charsets.UTF_8))
            channel
        })
        val port = tunnel.listen()
        return object : ServerEndpoint("http://127.0.0.1:$port", port, session.getString("cookie_name"), session.getString("cookie_value")) {
            @Volatile
            var closed = false

            override fun ready() {}

            override fun close() {
                closed = true
                tunnel.close()
            }

            override fun checkAlive() {
                if (closed) throw ServiceException("remote_connection_closed")
            }
        }
    }

    /**
     * The editor's start: while the bridge's account is still the current one, subscribes the bound
     * desktop's channels, so that its pushes reach the bridge's listener as events.
     */
    suspend fun startScan(account: String?, remoteAccount: String?) {
        if (account != remoteAccount || account != SecureStorage.getWorkspaceId()) return
        val desktopId = ChatHub.Companion.getInstance(app).bindingState()
            .optJSONObject("desktop_binding")?.optString("desktop_device_id").orEmpty()
        if (desktopId.isBlank()) return
        sendRequest(desktopId, "remoteWeb.listen", JSONObject().put("channels", JSONArray(ChatProtocol.channels)).toString(), 10_000L)
    }

    /**
     * The desktop audio player's fetch: the download of the desktop's file at path into the file
     * that the player hands it, over the relay link (the desktop file client's chunked read).
     */
    fun fetchAudio(desktopId: String, path: String): suspend (File, FileProgress) -> Unit = { destination, onProgress ->
        val client = gatewayClient() ?: throw ServiceException("authentication_required")
        client.downloadRemoteFile(desktopId, path, destination, null, onProgress)
    }

    /** Sends one call ({"method", "params"}) to the desktop without waiting for it; its result comes later. */
    fun send(desktopId: String, request: JSONObject) = scope.async {
        sendRequest(desktopId, request.getString("method"), request.optJSONObject("params")?.toString() ?: "{}", 30_000L)
    }

    /** Tells the owner's listener where the link stands now (the page's content became ready). */
    fun syncBridge(owner: Any) {
        val listener = entryListeners[owner]?.second ?: return
        if (isActive.value) listener(CoremioEntryEvent("linked", linkedDesktop))
    }

    private fun onStatus(event: RemoteSessionStatusEvent) {
        isActive.value = event.status == "connected"
        when (event.status) {
            "connected" -> notifyEntry(CoremioEntryEvent("linked", linkedDesktop))
            "closed" -> notifyEntry(CoremioEntryEvent("closed", linkedDesktop, error = event.reason))
        }
    }

    private fun notifyEntry(event: CoremioEntryEvent) {
        entryListeners.values.toList().forEach { (_, listener) -> listener(event) }
    }

    /**
     * The bridge's client for the desktop calls of the signed-in account (null when signed out):
     * the hub's desktop list, and the calls over this relay link.
     */
    fun gatewayClient(): DesktopRemoteClient? {
        val accountId = TokenManager.loadCredentials()?.auid ?: return null
        val hub = ChatHub.Companion.getInstance(app)
        return DesktopRemoteClient(
            accountId,
            { TokenManager.loadCredentials()?.auid },
            { ChatHub.buildSignedAuth(hub, null, 2) ?: throw ServiceException("authentication_required") },
            { _ -> listDesktops(hub) },
            { desktop, channel, args, _ ->
                sendRequest(desktop, "remoteWeb.invoke", RemoteProtocol.invocation(channel, args).toString(), 30_000L) as String
            },
            { desktop, method, params, timeoutMs, _ -> sendRequest(desktop, method, params, timeoutMs) as String },
        )
    }

    /** The hub's devices (v1/chat/devices) as it gives them (device_id, device_name, online): the page's device list. */
    private suspend fun hubDevices(hub: ChatHub): List<JSONObject> {
        val reply = suspendCancellableCoroutine<String> { continuation ->
            hub.devices { continuation.resume(it as String); Unit }
        }
        val devices = JSONObject(reply).optJSONObject("data")?.optJSONArray("devices")
            ?: throw ServiceException(JSONObject(reply).optString("message", "desktop_list_failed"))
        return (0 until devices.length()).map { devices.getJSONObject(it) }
    }

    /** The hub's devices as the desktops the client lists. */
    private suspend fun listDesktops(hub: ChatHub): List<DesktopStatus> = hubDevices(hub).map { device ->
        DesktopStatus(device.optString("device_id"), device.optString("device_name"), device.optBoolean("online"))
    }

    /**
     * Links to the bound desktop and runs block with the link and the desktop's id (what
     * RemoteRelayManager's withDesktopClient did through its connect, acquire and release).
     */
    suspend fun <T> withDesktopClient(block: suspend (DesktopConnection, String) -> T): T {
        val binding = ChatHub.Companion.getInstance(app).bindingState().optJSONObject("desktop_binding")
        // A missing binding object or field reads as blank and raises desktop_unbound.
        val deviceId = binding?.optString("desktop_device_id") ?: ""
        if (deviceId.isBlank()) {
            throw ServiceException("desktop_unbound")
        }
        link(deviceId)
        return block(session, deviceId)
    }

    /** Runs action on the bound desktop's link (the main screen refreshes it). */
    suspend fun <T> invokeAsDesktop(action: suspend (DesktopConnection) -> T): T =
        withDesktopClient { connection, _ -> action(connection) }

    companion object {
        @JvmStatic
        suspend fun <T> invokeAsDesktop(
            manager: RemoteAccess,
            action: suspend (DesktopConnection, String) -> T,
        ): T = manager.withDesktopClient(action)
    }

    /** Sends one call to the desktop over the relay link and returns its result as JSON text. */
    suspend fun sendRequest(desktopId: String, method: String, params: String, timeoutMs: Long): Any {
        if (desktopId != linkedDesktop || !session.isConnected) link(desktopId)
        return session.call(method, params, timeoutMs, null, null)
    }

    /**
     * Unbinds this phone from the personal account (the main screen's two confirm dialogs):
     * DELETE user/mobile-devices/current, then the local cleanup that the second dialog chose, then
     * the sign-out of the personal account, then the screen again with the accounts page (as a
     * workspace unbind restarts it). isCurrent is the dialogs' check that the account and binding
     * are still the ones they were opened for; when it fails, nothing more happens. A refused or unconfirmed unbind tells the user and cleans nothing.
     */
    suspend fun unbindPersonal(activity: BaseActivity, credentials: RefreshCredentials, primaryChoice: Boolean, isCurrent: () -> Boolean) {
        val unbindApi = ApiClients.getUnbindApi(credentials.scope)
        try {
            if (!UnbindApiWrapper(unbindApi.api, unbindApi.global).unbindDevice(credentials, isCurrent)) return
        } catch (cancellation: kotlinx.coroutines.CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            Logger2.w("personal_unbind_failed: ${error.message}")
            ToastUtils.showToast(activity, null, activity.getString(ai.brironex.R.string.unbind_failed))
            return
        }
        val cleanupFailed = UnbindCleanup(primaryChoice, activity).run()
        // The phone forgets the personal account; observers of the account hear of it.
        withContext(Dispatchers.IO) { SecureStorage.setEnterpriseMode(false) }
        activity.startActivity(
            android.content.Intent(activity, activity.javaClass)
                .addFlags(268468224)
                .putExtra("show_accounts_after_unbind", true)
                .putExtra("unbind_cleanup_failed", cleanupFailed)
        )
        activity.finish()
    }

    /** The relay link hands each entry event to the listener registered for the activity. */
    fun listenCoremioEntry(activity: Activity, account: String?, listener: (CoremioEntryEvent) -> Unit) {
        entryListeners[activity] = Pair(account, listener)
    }

    fun detachActivity(activity: Activity) {
        entryListeners.remove(activity)
    }

    /** The bridge's form of listenCoremioEntry: each event as JSON text {"type", "device_id", "payload", "error"}. */
    fun addEventListener(owner: Any, account: String?, listener: (String) -> Unit) {
        entryListeners[owner] = Pair(account) { event: CoremioEntryEvent ->
            listener(JSONObject().put("type", event.type).put("device_id", event.deviceId)
                .put("payload", event.payload).put("error", event.error).toString())
        }
    }

    fun detach(owner: Any) {
        entryListeners.remove(owner)
    }

    /** The link for a page that listens (DesktopPdfFragment's bridge): up to the bound desktop. */
    suspend fun requestSession(owner: Any): RemoteAccess {
        init()
        return this
    }

    /**
     * Subscribes the desktop's Coremio channels; the entry counts as available once the desktop
     * took the subscription, unless a newer check or another account and desktop came meanwhile.
     */
    suspend fun checkEntry(generation: Int, account: String, desktopId: String, activity: Activity) {
        val params = JSONObject().put("channels", JSONArray(ChatProtocol.channels)).toString()
        val taken = try {
            sendRequest(desktopId, "remoteWeb.listen", params, 10_000L)
            true
        } catch (error: ServiceException) {
            Logger2.w("coremio_entry_listen_failed: ${error.code}")
            false
        }
        if (generation == entryGeneration && entryKey == Pair(account, desktopId) && !activity.isDestroyed) {
            entryAvailable.value = taken
        }
    }

    /**
     * Hands a shared link to the bound desktop to ingest ("mainAPI.ingestUrl" through the desktop
     * client's invokeRemoteWeb, as AppUtils.ingestUrl of the first commit calls it).
     */
    suspend fun sendSharedLink(request: SharedLinkRequest): Boolean {
        val url = request.url
        val title: String? = request.title
        return try {
            // A null or blank title is left out rather than sent as an empty field.
            val entry = JSONObject().apply {
                put("url", url)
                title?.takeIf { it.isNotBlank() }?.let { put("title", it) }
            }
            val desktopId = ChatHub.Companion.getInstance(app).bindingState()
                .optJSONObject("desktop_binding")?.optString("desktop_device_id").orEmpty()
            if (desktopId.isBlank()) throw ServiceException("desktop_unbound")
            // The first commit's ingestUrl call (AppUtils, out): the desktop client's remote-web invoke,
            // which checks the account around the call. A reply that is not JSON throws; the generic
            // catch below turns that into false.
            val client = gatewayClient() ?: throw ServiceException("authentication_required")
            val response = client.invokeRemoteWeb(desktopId, "mainAPI.ingestUrl", JSONArray().apply { put(entry) })

            val data = response.optJSONObject("data")
            val statusCode = response.optInt("code")
            // The result is true only for code 200 with status "completed" or "queued", or for
            // "skipped" with a non-null duplicateOfUrl. For example, {code:200,
            // data:{status:"skipped"}} gives false.
            statusCode == 200 && when (data?.optString("status")) {
                "completed",
                "queued",
                -> true

                "skipped" -> data.has("duplicateOfUrl") && !data.isNull("duplicateOfUrl")
                else -> false
            }
        } catch (cancellation: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown before the generic catch so coroutine cancellation
            // propagates instead of being reported as a false result.
            throw cancellation
        } catch (_: Exception) {
            false
        }
    }
}
