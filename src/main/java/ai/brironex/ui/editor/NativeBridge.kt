/*
 * Connects a note editor host to remote desktop access, a chat hub service and the editor and
 * notes APIs, and returns each asynchronous result to the caller through callback with its
 * callbackId. On construction, unless the host is lightweight, it registers memory callbacks,
 * starts the remote scan and remote access init, subscribes to remote access events, enqueues a
 * first chat hub task and may observe mobile uploads. Remote access events for a device change
 * shared state held by the embedded view registry (sessions, pending opens) and by the uploader.
 * Each chat hub method goes through the desktop relay when one is bound, and otherwise checks its
 * id and calls a /v1/chat path on the service.
 */
package ai.brironex.ui.editor

import android.util.Log
import androidx.lifecycle.lifecycleScope
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.AccountStore
import unnamed.AudioPlayerState
import unnamed.ChatHubRequest
import unnamed.ChatHubService
import unnamed.ChatHubTask
import unnamed.ConnectionRegistry
import unnamed.DesktopUploader
import unnamed.EditorMemoryCallbacks
import unnamed.NoteEditorHost
import unnamed.PdfExporter
import unnamed.PendingOpen
import unnamed.WebViewRegistry
import unnamed.WechatDesktopSync
import unnamed.WordPreviewFiles

class NativeBridge(val activity: NoteEditorHost) {

    companion object {
        /**
         * Process-wide counter shared by every bridge instance; AtomicLong keeps increments atomic
         * across threads.
         */
        private val recordingSequence = AtomicLong()

        @JvmField
        val recordingRequests = ConcurrentHashMap<String, Long>()
    }

    var desktopSessionsOrNull: ConnectionRegistry? = null
    var enterpriseViewerId: String? = null
    var openingOfficeLink = false
    var wechatSettings: WechatDesktopSync? = null
    private var workbookExit: (() -> Boolean)? = null

    /**
     * Read once at construction, so an account change later does not update this bridge.
     */
    val account: String? = AccountStore.currentAccount()

    val remoteAccount: String? = AccountStore.remoteAccount()

    /**
     * Created on first access, which is the init block unless the host is lightweight.
     */
    private val chatHubService: ChatHubService by lazy { ChatHubService(activity) }

    /**
     * SupervisorJob keeps one failed child, such as the scan, from cancelling its sibling;
     * Main.immediate runs at once when already on the main thread.
     */
    private val remoteScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // Audio cache directory is keyed by a SHA-256 hex digest of the account.
    val desktopAudio = AudioPlayerState(
        remoteScope,
        File(
            activity.cacheDir,
            "desktop-audio/" + MessageDigest.getInstance("SHA-256")
                .digest((account ?: "").toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
        ),
        { audioId: String -> getRemoteAccess().fetchAudio(boundDesktop(), audioId) },
        { request: JSONObject -> getRemoteAccess().send(boundDesktop(), request) }
    )

    /**
     * Resolves remote access when invoked, not when the bridge is built.
     */
    private var gatewayProvider: suspend () -> String? = { getRemoteAccess().gatewayUrl() }

    /**
     * Renders under the cache directory, takes a random UUID string supplier and delegates
     * presentation checks and display to host methods.
     */
    val pdfPreview = PdfExporter(
        File(activity.cacheDir, "pdf-preview"),
        { UUID.randomUUID().toString() },
        activity::canPresentPdf,
        activity::knowledgePdfRequest,
        activity::presentKnowledgePdf
    )

    /**
     * Kept under filesDir rather than cacheDir, so the system does not clear these files when it
     * trims caches.
     */
    private val officeOriginals = WordPreviewFiles(File(activity.filesDir, "office-originals"))

    /**
     * boundDesktop is passed as a reference, so the desktop is looked up on every use instead of
     * being fixed now.
     */
    val embedded = WebViewRegistry(
        activity,
        this::boundDesktop,
        { deviceId: String -> getRemoteAccess().connect(deviceId) }
    )

    /**
     * Upload requests go to whatever desktop is bound at send time.
     */
    val uploads = DesktopUploader(
        activity.cacheDir,
        this::boundDesktop,
        { request: JSONObject -> getRemoteAccess().send(boundDesktop(), request) }
    )

    /**
     * Holds a reference to this bridge and is registered on the application in init.
     */
    private val memoryCallbacks = EditorMemoryCallbacks(this)

    init {
        // Lightweight hosts skip every piece of remote and chat wiring below.
        if (!activity.isLightweight()) {
            activity.hostActivity.application.registerComponentCallbacks(memoryCallbacks)

            // The scan and the init run as independent coroutines; an exception is logged only
            // when it has a message, and otherwise it is dropped without a log.
            remoteScope.launch {
                try {
                    activity.remoteScan().startScan(account, remoteAccount)
                } catch (e: Exception) { e.message?.let { Log.w("NativeBridge", "Editor remote scan bootstrap failed", e) } }
            }
            remoteScope.launch {
                try { getRemoteAccess().init() } catch (e: Exception) { e.message?.let { Log.w("NativeBridge", "Editor remote access init failed", e) } }
            }
            // When remote access is disabled at the time of an event, the event is ignored
            // completely, including the dispatch to the web layer.
            getRemoteAccess().addEventListener(this, remoteAccount) { event: String ->
                if (activity.isRemoteAccessEnabled()) {
                    // A malformed event string throws JSONException from inside the listener.
                    val json = JSONObject(event)
                    // A closed desktop drops the uploads bound to it.
                    if (json.optString("type") == "closed") {
                        val desktopId = json.optString("device_id")
                        // Keys are copied into a list before cancelling, so cancel can change
                        // pending while this loop runs. For example, with pending a→d1 and b→d2,
                        // closing d1 cancels only a.
                        uploads.pending
                            .filter { it.value.payload.optString("desktop_id") == desktopId }
                            .keys
                            .toList()
                            .forEach { uploads.cancel(it) }
                    }
                    val deviceId = json.optString("device_id")
                    val type = json.optString("type")
                    val pendingOpens = embedded.pendingOpens
                    val host = embedded.host
                    val sessions = embedded.sessions
                    when (type) {
                        "linked" -> {
                            // Restarts reconnection only for sessions on this device that are
                            // waiting for it and have no active job; a null job counts as not
                            // active, so at most one job runs per view.
                            sessions
                                .filter { (_, view) ->
                                    view.deviceId == deviceId && view.awaitingReconnect &&
                                        view.reconnectJob?.isActive != true
                                }
                                .forEach { (key, view) ->
                                    view.reconnectJob = host.lifecycleScope.launch { embedded.reconnect(key, view) }
                                }
                            // Copied to a list before launching; this step does not remove entries
                            // from pendingOpens.
                            val reopen = pendingOpens.values
                                .filter { (it.request as JSONObject).optString("deviceId") == deviceId }
                                .toList()
                            for (pending in reopen) {
                                val request = pending.request as JSONObject
                                // Both casts throw if a PendingOpen holds values of other types.
                                val focus = pending.focus as Boolean
                                host.lifecycleScope.launch { embedded.open(request, focus) }
                            }
                        }
                        "closed", "connecting" -> {
                            // Kept-alive sessions wait for a reconnect; other views close and are queued to reopen.
                            val connected = sessions.filter { (_, view) ->
                                view.deviceId == deviceId && view.connection != null
                            }
                            // Iterates a snapshot, so closeView can change sessions during the
                            // loop.
                            for ((key, view) in connected.toMap()) {
                                // Cancelling and clearing the job here lets the next "linked"
                                // event pass the isActive filter and start a fresh reconnect.
                                if (view.kind == "session" && view.keepAlive) {
                                    view.ready = false
                                    view.awaitingReconnect = true
                                    view.reconnectJob?.cancel(null)
                                    view.reconnectJob = null
                                    continue
                                }
                                embedded.closeView(key)
                                // Only views that are attached get a detach notice.
                                if (view.attached) {
                                    embedded.notifyDetached(key, deviceId)
                                }
                                // Copies the request through its JSON text, so the puts below
                                // leave view.request unchanged.
                                val request = JSONObject(view.request.toString())
                                val sessionId = view.sessionId
                                // A known session id makes the reopen target that session. For
                                // example, a request of {view:"x"} with sessionId s1 becomes
                                // {view:"session", id:"s1"}.
                                if (sessionId != null) {
                                    request.put("view", "session").put("id", sessionId)
                                }
                                // Uses the view's key, so a second close of the same view replaces
                                // its earlier pending entry.
                                pendingOpens[key] = PendingOpen(request, view.focus)
                            }
                        }
                    }
                    // Runs for every event type after local handling, so the web layer sees
                    // linked, closed and connecting events too.
                    activity.dispatchEvent("onRemoteAccessEvent", event)
                }
            }

            val service = chatHubService
            // The first task dispatches named events straight to the host.
            service.enqueue(
                ChatHubTask(
                    service,
                    this,
                    { name: String, payload: String -> activity.dispatchEvent(name, payload) },
                    0
                )
            )
            // Mobile uploads are observed only when the host supports them.
            if (activity.supportsMobileUploads()) observeMobileUploads()
        }
    }

    // ── Async methods handled via NativeBridge ──

    private fun asyncChatHubConnect(callbackId: String) {
        chatHubService.connect(true, false) { result: String -> callback(callbackId, result) }
    }

    /**
     * A bound relay answers through its "models" action with an empty payload; otherwise the
     * service fetches the active-models path.
     */
    private fun asyncChatHubGetActiveModels(callbackId: String) {
        val service = chatHubService
        val deliver = { result: String -> callback(callbackId, result) }
        val relay = service.desktopRelay
        if (relay != null) {
            relay.forward("models", JSONObject(), deliver)
            return
        }
        service.fetch("/v1/chat/active-models", deliver)
    }

    /**
     * A bound relay gets the "unsupported" action and replies itself. A missing or blank
     * session_id returns a 400 error JSON through the same callback and sends no request. The id
     * goes through urlEncode before being placed in the path.
     */
    private fun asyncChatHubDeleteSession(data: JSONObject, callbackId: String) {
        val service = chatHubService
        val deliver = { result: String -> callback(callbackId, result) }
        val relay = service.desktopRelay
        if (relay != null) {
            relay.forward("unsupported", data, deliver)
            return
        }
        val sessionId = data.optString("session_id", "")
        if (sessionId.isBlank()) {
            deliver(ChatHubService.errorJson("Missing session_id", 400))
            return
        }
        service.runRequest(
            ChatHubRequest(service, "/v1/chat/sessions/${ChatHubService.urlEncode(sessionId)}", deliver, 1)
        )
    }

    /**
     * Follows the session delete pattern: relay first, then a 400 error for a blank message_id,
     * then an encoded path.
     */
    private fun asyncChatHubDeleteMessage(data: JSONObject, callbackId: String) {
        val service = chatHubService
        val deliver = { result: String -> callback(callbackId, result) }
        val relay = service.desktopRelay
        if (relay != null) {
            relay.forward("unsupported", data, deliver)
            return
        }
        val messageId = data.optString("message_id", "")
        if (messageId.isBlank()) {
            deliver(ChatHubService.errorJson("Missing message_id", 400))
            return
        }
        service.runRequest(
            ChatHubRequest(service, "/v1/chat/messages/${ChatHubService.urlEncode(messageId)}", deliver, 1)
        )
    }

    /**
     * After the relay and blank-id checks, fetches the attachment's download path through the
     * service.
     */
    private fun asyncChatHubGetAttachmentDownloadUrl(data: JSONObject, callbackId: String) {
        val service = chatHubService
        val deliver = { result: String -> callback(callbackId, result) }
        val relay = service.desktopRelay
        if (relay != null) {
            relay.forward("unsupported", data, deliver)
            return
        }
        val attachmentId = data.optString("attachment_id", "")
        if (attachmentId.isBlank()) {
            deliver(ChatHubService.errorJson("Missing attachment_id", 400))
            return
        }
        service.fetch("/v1/chat/attachments/${ChatHubService.urlEncode(attachmentId)}/download", deliver)
    }

    /**
     * A relay forwards the data as "cancel"; otherwise the cancel request goes onto the service
     * queue as a task.
     */
    private fun asyncChatHubCancelRequest(data: JSONObject, callbackId: String) {
        val service = chatHubService
        val deliver = { result: String -> callback(callbackId, result) }
        val relay = service.desktopRelay
        if (relay != null) {
            relay.forward("cancel", data, deliver)
            return
        }
        service.enqueue(ChatHubTask(deliver, service, data, 1, false))
    }

    /**
     * Thin wrapper that passes the service's result straight to the callback.
     */
    private fun asyncChatHubGetDesktopBinding(callbackId: String) {
        chatHubService.getDesktopBinding { result: String -> callback(callbackId, result) }
    }

    /**
     * Thin wrapper that passes the service's result straight to the callback.
     */
    private fun asyncChatHubGetDevices(callbackId: String) {
        chatHubService.getDevices { result: String -> callback(callbackId, result) }
    }

    /**
     * Runs on the host's lifecycleScope, so if the host is destroyed first the coroutine is
     * cancelled and the callback never fires.
     */
    private fun asyncAddInlink(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch {
            callback(
                callbackId,
                activity.editorApi().addInlink(data).toString(),
            )
        }
    }

    private fun asyncAddSublink(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch {
            callback(
                callbackId,
                activity.editorApi().addSublink(data).toString(),
            )
        }
    }

    /**
     * Same pattern as the editor calls, but goes through notesApi.
     */
    private fun asyncAddNoteToCollection(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch {
            callback(
                callbackId,
                activity.notesApi().addToCollection(data).toString(),
            )
        }
    }

    /**
     * The JSON result is returned as a string through the callback.
     */
    private fun asyncChangeProcessed(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch {
            callback(
                callbackId,
                activity.editorApi().changeProcessed(data).toString(),
            )
        }
    }

    /**
     * The JSON result is returned as a string through the callback.
     */
    private fun asyncChangeFavorited(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch {
            callback(
                callbackId,
                activity.editorApi().changeFavorited(data).toString(),
            )
        }
    }

}
