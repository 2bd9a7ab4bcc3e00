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

import ai.brironex.BrironexApp
import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.data.model.NoteItem
import ai.brironex.data.model.SyncStatus
import ai.brironex.data.remote.api.AuthApi
import ai.brironex.data.sync.CaptureUploadSummary
import ai.brironex.data.sync.CaptureUploadTarget
import ai.brironex.data.sync.NoteSyncService
import ai.brironex.ui.bind.BindValueActivity
import ai.brironex.ui.viewer.DesktopFilePreviewActivity
import ai.brironex.ui.web.WebViewActivity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.webkit.WebViewFeature
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.URI
import java.nio.file.Files
import java.security.MessageDigest
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import unnamed.AccountScope
import unnamed.Analytics
import unnamed.ApiClients
import unnamed.ApiSchema
import unnamed.AppLanguages
import unnamed.AppLocale
import unnamed.AppLog
import unnamed.AppUtils2
import unnamed.AudioPlayerState
import unnamed.AuthPageLauncher
import unnamed.AuthPages
import unnamed.AuthRepository
import unnamed.AuthRequestFactory
import unnamed.AuthWebPage
import unnamed.BridgeRequests
import unnamed.CacheEntry
import unnamed.ChatHub
import unnamed.ChatHubRequest
import unnamed.ChatHubTask
import unnamed.handleOfficeOriginalAction
import unnamed.handleRemoteDesktopAction
import unnamed.handleUploadFollowupAction
import unnamed.CollectionUtils
import unnamed.ConfirmDialogs
import unnamed.ConnectionRegistry
import unnamed.CoroutineLauncher
import unnamed.DesktopDownloadRoutine
import unnamed.DesktopException
import unnamed.DesktopFileCheck
import unnamed.DesktopFileStep
import unnamed.DesktopRemoteClient
import unnamed.DesktopSessionAction
import unnamed.DesktopUploader
import unnamed.DeviceListRoutine
import unnamed.DownloadFileCoroutine
import unnamed.EditorMemoryCallbacks
import unnamed.EmbedUrlUtils
import unnamed.EnterpriseAuth
import unnamed.EnterpriseDesktopApi
import unnamed.Errors
import unnamed.FeatureFlags
import unnamed.FileMetadata
import unnamed.FileRoutine
import unnamed.TlsPinning
import unnamed.FileUrls
import unnamed.FileUtils
import unnamed.FormatHelper
import unnamed.HostEntry
import unnamed.HostedPageShellCoroutine
import unnamed.HubAttachmentRoutine
import unnamed.ImageUrlRoutine
import unnamed.JsonRequestTask
import unnamed.LocalFiles
import unnamed.Logger
import unnamed.Logger2
import unnamed.MaterialLocation
import unnamed.MessageDialog
import unnamed.MultipartRequestTask
import unnamed.DeferredTask
import unnamed.NavigationDestination
import unnamed.NoteBridgeContinuation
import unnamed.NoteBridgeRoutine
import unnamed.NoteDetailRoutine
import unnamed.NoteEditorHost
import unnamed.NoteFileRef
import unnamed.NoteImageUploadAction
import unnamed.NoteKey
import unnamed.NoteRepository
import unnamed.NoteSearchPage
import unnamed.NoteUpload
import unnamed.OfficeFailureCheck
import unnamed.OfficeFormat
import unnamed.OfficeOriginalSyncTask
import unnamed.OfficePaths
import unnamed.OfficeProgressCallback
import unnamed.OfficeReadResult
import unnamed.OpenHandler
import unnamed.PageClosedException
import unnamed.PathRange
import unnamed.PdfExporter
import unnamed.PendingOpen
import unnamed.PlatformSupport
import unnamed.PresentationExportTask
import unnamed.PresentationHostStep
import unnamed.PresentationRenderTask
import unnamed.PreviewResults
import unnamed.ReaderStillCurrentCheck
import unnamed.RecordingResultsRoutine
import unnamed.RemoteAccessException
import unnamed.RemoteConnectRoutine
import unnamed.RemoteDesktopUtils
import unnamed.RemoteSource
import unnamed.SecureStorage
import unnamed.ServiceException
import unnamed.SnapshotMerger
import unnamed.StringUtils
import unnamed.SyncCallback
import unnamed.TextChecks
import unnamed.TextFileReader
import unnamed.ToastUtils
import unnamed.WebViewRegistry
import unnamed.WebViewUnsupportedException
import unnamed.WechatDesktopSync
import unnamed.WechatSettingsService
import unnamed.WordPreviewBuildTask
import unnamed.WordPreviewFiles
import unnamed.WordPreviewStep
import unnamed.WorkspaceCardSources
import unnamed.changeProcessedState
import unnamed.fetchLocalRecordingResults

class NativeBridge(val activity: NoteEditorHost) {

    companion object {
        /**
         * Process-wide counter shared by every bridge instance; AtomicLong keeps increments atomic
         * across threads.
         */
        private val recordingSequence = AtomicLong()

        /**
         * Maps "account:uploadId" to the newest refresh token for it; being in the companion, it
         * is shared by every NativeBridge.
         */
        @JvmField
        val recordingRequests = ConcurrentHashMap<String, Long>()
    }

    /**
     * Filled by the desktopSessions getter; setting it back to null makes the next access build a
     * new manager. Stays null when no sessions exist, so every use goes through a safe call and
     * then does nothing.
     */
    var desktopSessionsOrNull: ConnectionRegistry? = null
    /**
     * Cleared by desktopViewerEnded only when the ending viewer has this id.
     * pauseEnterpriseViewer reads this before closeDesktopSessions sets it to null, so the ended
     * event still gets the id.
     */
    var enterpriseViewerId: String? = null
    /**
     * Set just before the office-link coroutine launches; while it is true, further office-link
     * opens return at once, and nothing in this class sets it back.
     */
    var openingOfficeLink = false
    var wechatSettings: WechatDesktopSync? = null
    /**
     * Stays null until a workbook panel has been shown, then holds the exit action for that
     * request. One-shot exit callback: closeHostedWorkbook clears it before invoking, so a second
     * call returns false.
     */
    private var workbookExit: (() -> Boolean)? = null

    /**
     * Read once at construction, so an account change later does not update this bridge.
     */
    val account: String? = SecureStorage.getWorkspaceId()

    val remoteAccount: String? = SecureStorage.getWorkspaceId()

    /**
     * Created on first access, which is the init block unless the host is lightweight.
     */
    private val chatHubService: ChatHub by lazy { ChatHub.Companion.getInstance(activity.applicationContext) }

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
        { audioId: String -> remoteAccess.fetchAudio(boundDesktop(), audioId) },
        { request: JSONObject -> remoteAccess.send(boundDesktop(), request) }
    )

    /**
     * Resolves remote access when invoked, not when the bridge is built.
     */
    var gatewayProvider: suspend () -> DesktopRemoteClient? = { remoteAccess.gatewayClient() }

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
        { deviceId: String -> remoteAccess.connect(deviceId) }
    )

    /**
     * Upload requests go to whatever desktop is bound at send time.
     */
    val uploads = DesktopUploader(
        activity.cacheDir,
        this::boundDesktop,
        { desktopId: String, _: String -> remoteAccess.connect(desktopId) }
    )

    /**
     * Holds a reference to this bridge and is registered on the application in init.
     */
    private val memoryCallbacks = EditorMemoryCallbacks(this)

    init {
        // The remote desktop viewer (a lightweight host) skips every piece of remote and chat
        // wiring below; destroy unregisters the memory callbacks on the same condition.
        if (!activity.isRemoteDesktopPage) {
            activity.hostActivity.application.registerComponentCallbacks(memoryCallbacks)

            // The scan and the init run as independent coroutines; an exception is logged only
            // when it has a message, and otherwise it is dropped without a log.
            remoteScope.launch {
                try {
                    activity.remoteScan().startScan(account, remoteAccount)
                } catch (e: Exception) { e.message?.let { Log.w("NativeBridge", "Editor remote scan bootstrap failed", e) } }
            }
            remoteScope.launch {
                try { remoteAccess.init() } catch (e: Exception) { e.message?.let { Log.w("NativeBridge", "Editor remote access init failed", e) } }
            }
            // When remote access is disabled at the time of an event, the event is ignored
            // completely, including the dispatch to the web layer.
            remoteAccess.addEventListener(this, remoteAccount) { event: String ->
                if (activity.isRemoteAccessEnabled()) {
                    // A malformed event string throws JSONException from inside the listener.
                    val json = JSONObject(event)
                    // A closed desktop drops the uploads bound to it.
                    if (json.optString("type") == "closed") {
                        val desktopId = json.optString("device_id")
                        // Keys are copied into a list before cancelling, so cancel can change
                        // pending while this loop runs. For example, with pending a→d1 and b→d2,
                        // closing d1 cancels only a.
                        uploads.uploads
                            .filter { it.value.json.optString("desktop_id") == desktopId }
                            .keys
                            .toList()
                            .forEach { uploads.removeUpload(it) }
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
                                    view.deviceId == deviceId && view.stale &&
                                        view.job?.isActive != true
                                }
                                .forEach { (key, view) ->
                                    view.job = host.lifecycleScope.launch { WebViewRegistry.reconnect(embedded, key, view) }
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
                                host.lifecycleScope.launch { embedded.openPage(request, focus) }
                            }
                        }
                        "closed", "connecting" -> {
                            // Kept-alive sessions wait for a reconnect; other views close and are queued to reopen.
                            val connected = sessions.filter { (_, view) ->
                                view.deviceId == deviceId && view.connection != null
                            }
                            // Iterates a snapshot, so releaseEntry can change sessions during the
                            // loop.
                            for ((key, view) in connected.toMap()) {
                                // Cancelling and clearing the job here lets the next "linked"
                                // event pass the isActive filter and start a fresh reconnect.
                                if (view.kind == "session" && view.isDetachable()) {
                                    view.readyFlag = false
                                    view.stale = true
                                    view.job?.cancel(null)
                                    view.job = null
                                    continue
                                }
                                embedded.releaseEntry(key)
                                // Only views that are attached get a detach notice.
                                if (view.attachedToSession) {
                                    embedded.notifyDetached(key, deviceId)
                                }
                                // Copies the request through its JSON text, so the puts below
                                // leave view.request unchanged.
                                val request = JSONObject(view.config.toString())
                                val sessionId = view.sessionId
                                // A known session id makes the reopen target that session. For
                                // example, a request of {view:"x"} with sessionId s1 becomes
                                // {view:"session", id:"s1"}.
                                if (sessionId != null) {
                                    request.put("view", "session").put("id", sessionId)
                                }
                                // Uses the view's key, so a second close of the same view replaces
                                // its earlier pending entry.
                                pendingOpens[key] = PendingOpen(request, view.isFullscreen)
                            }
                        }
                    }
                    // Runs for every event type after local handling, so the web layer sees
                    // linked, closed and connecting events too.
                    activity.sendNativeMessage("onRemoteAccessEvent", event)
                }
            }

            val service = chatHubService
            // The first task dispatches named events straight to the host.
            service.runOnMain(
                ChatHubTask(
                    service,
                    this,
                    { name: String, payload: String -> activity.sendNativeMessage(name, payload) },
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
        service.requestPath("/v1/chat/active-models", deliver)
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
            deliver(ChatHub.errorJson("Missing session_id", 400))
            return
        }
        service.withEndpoint(
            ChatHubRequest(service, "/v1/chat/sessions/${ChatHub.urlEncode(sessionId)}", deliver, 1)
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
            deliver(ChatHub.errorJson("Missing message_id", 400))
            return
        }
        service.withEndpoint(
            ChatHubRequest(service, "/v1/chat/messages/${ChatHub.urlEncode(messageId)}", deliver, 1)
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
            deliver(ChatHub.errorJson("Missing attachment_id", 400))
            return
        }
        service.requestPath("/v1/chat/attachments/${ChatHub.urlEncode(attachmentId)}/download", deliver)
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
        service.runOnMain(ChatHubTask(deliver, service, data, 1, false))
    }

    /**
     * Thin wrapper that passes the service's result straight to the callback.
     */
    private fun asyncChatHubGetDesktopBinding(callbackId: String) {
        chatHubService.desktopBinding { result: String -> callback(callbackId, result) }
    }

    /**
     * Thin wrapper that passes the service's result straight to the callback.
     */
    private fun asyncChatHubGetDevices(callbackId: String) {
        chatHubService.devices { result: String -> callback(callbackId, result) }
    }

    /**
     * Runs on the host's lifecycleScope, so if the host is destroyed first the coroutine is
     * cancelled and the callback never fires.
     */
    private fun asyncAddInlink(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch {
            NoteBridgeContinuation(data, this@NativeBridge, callbackId).addInlink()
        }
    }

    private fun asyncAddSublink(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch {
            NoteBridgeContinuation(data, this@NativeBridge, callbackId).addSublink()
        }
    }

    /**
     * Same pattern as the link calls.
     */
    private fun asyncAddNoteToCollection(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch {
            NoteBridgeContinuation(data, this@NativeBridge, callbackId).addNoteToCollection()
        }
    }

    /**
     * The handler answers the page through the callback itself.
     */
    private fun asyncChangeProcessed(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch {
            changeProcessedState(this@NativeBridge, callbackId, data)
        }
    }

    /**
     * The handler answers the page through the callback itself.
     */
    private fun asyncChangeFavorited(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch {
            NoteBridgeContinuation(data, this@NativeBridge, callbackId).onChangeFavorited()
        }
    }


    /*
     * Receives editor page requests that carry a JSON payload and a callback id, and answers each one
     * by passing a JSON string to callback with that same id. Chat hub handlers first check the
     * service's desktopRelay. When a relay is set, the raw payload is forwarded under a verb.
     * Otherwise the handler validates fields, builds a path and query, and hands them to the service's
     * arkView or enqueue. Note, file and auth work runs in routines launched on the host's
     * lifecycleScope, while remote desktop, hub attachment, preview and desktop download routines use
     * the bridge's own remoteScope; handlers that show dialogs or views move to the UI thread through
     * runOnUi first.
     */



    // ─── JS → Native ────────────────────────────────────────────────────

    private fun asyncChatHubGetSessions(data: JSONObject, callbackId: String) {
        // List replies pass through validateListResponse before reaching the page, on both the
        // relay and the direct path. Without a relay the query always carries a limit: a missing
        // limit gives limit=20, 0 gives 1 and 500 gives 100. The before value is added only when
        // non-blank, and it is URL-encoded.
        val service = chatHubService
        val onResult: (String) -> Unit = { json ->
            callback(callbackId, RemoteDesktopUtils.validateListResponse(json))
        }
        val relay = service.desktopRelay
        if (relay != null) {
            relay.forward("sessions", data, onResult)
            return
        }
        val query = mutableListOf<String>()
        val before = data.optString("before", "").takeIf { !it.isNullOrBlank() }
        if (before != null) query += "before=${ChatHub.urlEncode(before)}"
        query += "limit=${data.optInt("limit", 20).coerceIn(1, 100)}"
        service.requestPath(
            "/v1/chat/sessions?${query.joinToString("&")}",
            onResult
        )
    }

    /**
     * Fetches a single session, and the reply is passed on without validation. A blank session_id
     * fails locally with a 400 error JSON and no request is sent.
     */
    private fun asyncChatHubGetSession(data: JSONObject, callbackId: String) {
        val service = chatHubService
        val onResult: (String) -> Unit = { json -> callback(callbackId, json) }
        val relay = service.desktopRelay
        if (relay != null) {
            relay.forward("session", data, onResult)
            return
        }
        val sessionId = data.optString("session_id", "")
        if (sessionId.isNullOrBlank()) {
            onResult(ChatHub.errorJson("Missing session_id", 400))
            return
        }
        service.requestPath("/v1/chat/sessions/${ChatHub.urlEncode(sessionId)}", onResult)
    }

    /**
     * The query is built in the order before, limit, order, include. The order value defaults to
     * asc and is always sent, while include is sent only when non-blank. Example: {session_id:"a
     * b", limit:5} builds /v1/chat/sessions/<encoded "a b">/messages?limit=5&order=asc, with the
     * id encoded by ChatHub.urlEncode.
     */
    private fun asyncChatHubGetMessages(data: JSONObject, callbackId: String) {
        val service = chatHubService
        val onResult: (String) -> Unit = { json ->
            callback(callbackId, RemoteDesktopUtils.validateListResponse(json))
        }
        val relay = service.desktopRelay
        if (relay != null) {
            relay.forward("messages", data, onResult)
            return
        }
        val sessionId = data.optString("session_id", "")
        if (sessionId.isNullOrBlank()) {
            onResult(ChatHub.errorJson("Missing session_id", 400))
            return
        }
        val before = data.optString("before", "").takeIf { !it.isNullOrBlank() }
        val limit = data.optInt("limit", 20).coerceIn(1, 100)
        val order = data.optString("order", "asc")
        val include = data.optString("include", "").takeIf { !it.isNullOrBlank() }
        val query = mutableListOf<String>()
        if (before != null) query += "before=${ChatHub.urlEncode(before)}"
        query += "limit=$limit"
        query += "order=${ChatHub.urlEncode(order)}"
        if (include != null) query += "include=${ChatHub.urlEncode(include)}"
        service.requestPath(
            "/v1/chat/sessions/${ChatHub.urlEncode(sessionId)}/messages?${query.joinToString("&")}",
            onResult
        )
    }

    /**
     * Unlike the other chat hub handlers, this one never consults desktopRelay. The three ids are
     * checked in the order session, message, citation, so only the first missing one is reported.
     * All three are URL-encoded into the path and an empty JSON body is enqueued.
     */
    private fun asyncChatHubResolveCitationSource(data: JSONObject, callbackId: String) {
        val service = chatHubService
        val onResult: (String) -> Unit = { json -> callback(callbackId, json) }
        val sessionId = data.optString("session_id", "")
        val messageId = data.optString("message_id", "")
        val citationId = data.optString("citation_id", "")
        if (sessionId.isBlank()) {
            onResult(ChatHub.errorJson("Missing session_id", 400))
            return
        }
        if (messageId.isBlank()) {
            onResult(ChatHub.errorJson("Missing message_id", 400))
            return
        }
        if (citationId.isBlank()) {
            onResult(ChatHub.errorJson("Missing citation_id", 400))
            return
        }
        val path = "/v1/chat/sessions/${ChatHub.urlEncode(sessionId)}" +
            "/messages/${ChatHub.urlEncode(messageId)}" +
            "/citations/${ChatHub.urlEncode(citationId)}/source/resolve"
        val body = JSONObject()
        service.withEndpoint(JsonRequestTask(body, service, path, onResult, 1))
    }

    /**
     * Copies only known fields into a fresh payload. Content is always present, as an empty string
     * if absent. Session_id and mode are copied only when non-blank, ask_scope with whatever type
     * it has, model only when it is a JSON object, and attachments only when it is an array.
     */
    private fun asyncChatHubSendMessage(data: JSONObject, callbackId: String) {
        val service = chatHubService
        val onResult: (String) -> Unit = { json -> callback(callbackId, json) }
        val relay = service.desktopRelay
        if (relay != null) {
            relay.forward("send", data, onResult)
            return
        }
        val payload = JSONObject()
        data.optString("session_id", "").takeIf { it.isNotBlank() }?.let { payload.put("session_id", it) }
        payload.put("content", data.optString("content", ""))
        if (data.has("ask_scope")) payload.put("ask_scope", data.opt("ask_scope"))
        data.optString("mode", "").takeIf { it.isNotBlank() }?.let { payload.put("mode", it) }
        val model = data.opt("model")
        if (model is JSONObject) payload.put("model", model)
        data.optJSONArray("attachments")?.let { payload.put("attachments", it) }
        service.withEndpoint(JsonRequestTask(payload, service, "/v1/chat/messages", onResult, 1))
    }

    /**
     * With a relay set, this request is forwarded under the unsupported verb, so the relay decides
     * the reply. The title is trimmed before the blank check, so "  " is rejected as Missing
     * title, but only after session_id passes.
     */
    private fun asyncChatHubUpdateSession(data: JSONObject, callbackId: String) {
        val service = chatHubService
        val onResult: (String) -> Unit = { json -> callback(callbackId, json) }
        val relay = service.desktopRelay
        if (relay != null) {
            relay.forward("unsupported", data, onResult)
            return
        }
        val sessionId = data.optString("session_id", "")
        val title = data.optString("title", "").trim()
        if (sessionId.isNullOrBlank()) {
            onResult(ChatHub.errorJson("Missing session_id", 400))
            return
        }
        if (title.isBlank()) {
            onResult(ChatHub.errorJson("Missing title", 400))
            return
        }
        val path = "/v1/chat/sessions/${ChatHub.urlEncode(sessionId)}"
        val body = JSONObject().put("title", title)
        service.withEndpoint(JsonRequestTask(body, service, path, onResult, 3))
    }

    /**
     * The binding goes straight to the service's select with the raw payload; no relay check or
     * validation happens here.
     */
    private fun asyncChatHubSetDesktopBinding(data: JSONObject, callbackId: String) {
        chatHubService.selectDesktop(data) { json -> callback(callbackId, json) }
    }

    /**
     * A blank name, kind or mime_type falls back to attachment, file or application/octet-stream.
     */
    private fun asyncChatHubUploadAttachment(data: JSONObject, callbackId: String) {
        val service = chatHubService
        val onResult: (String) -> Unit = { json -> callback(callbackId, json) }
        val relay = service.desktopRelay
        if (relay != null) {
            relay.forward("upload", data, onResult)
            return
        }
        val dataUrl = data.optString("data", "")
        val name = data.optString("name", "attachment").takeIf { it.isNotBlank() } ?: "attachment"
        val kind = data.optString("kind", "file").takeIf { it.isNotBlank() } ?: "file"
        val mimeType = data.optString("mime_type", "application/octet-stream")
            .takeIf { it.isNotBlank() } ?: "application/octet-stream"

        if (dataUrl.isNullOrBlank()) {
            onResult(ChatHub.errorJson("Missing data", 400))
            return
        }

        val fileData: ByteArray
        try {
            // substringAfter returns the whole string when there is no comma, so both a data URL
            // and bare base64 are accepted. Any decode exception becomes Invalid file data.
            val base64 = dataUrl.substringAfter(",")
            fileData = Base64.decode(base64, Base64.DEFAULT)
        } catch (e: Exception) {
            onResult(ChatHub.errorJson("Invalid file data", 400))
            return
        }

        if (fileData.isEmpty()) {
            onResult(ChatHub.errorJson("Empty file", 400))
            return
        }
        // The limit is 100 * 1024 * 1024 = 104857600 bytes, so a decoded size of 104857601 is
        // refused.
        if (fileData.size > 100 * 1024 * 1024) {
            onResult(ChatHub.errorJson("File size exceeds 100MB limit", 400))
            return
        }

        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        builder.addFormDataPart("kind", kind)
        builder.addFormDataPart("name", name)
        val role = data.optString("role", "user")
        builder.addFormDataPart("role", if (role.isNotBlank()) role else "user")

        // A MIME type that toMediaType cannot parse yields null, so the file part is sent without
        // a content type instead of failing the upload.
        val mediaType = try { mimeType.toMediaType() } catch (_: IllegalArgumentException) { null }
        val fileBody = fileData.toRequestBody(mediaType)
        builder.addPart(MultipartBody.Part.createFormData("file", name, fileBody))

        // The optional ids are added only when non-blank, after the file part.
        data.optString("session_id", "").takeIf { it.isNotBlank() }?.let {
            builder.addFormDataPart("session_id", it)
        }
        data.optString("message_id", "").takeIf { it.isNotBlank() }?.let {
            builder.addFormDataPart("message_id", it)
        }
        data.optString("request_id", "").takeIf { it.isNotBlank() }?.let {
            builder.addFormDataPart("request_id", it)
        }
        service.runOnMain(MultipartRequestTask(service, builder, onResult, 1))
    }

    private fun asyncSaveNote(data: JSONObject, callbackId: String) {
        // Each routine receives the bridge and the callbackId so it can answer the page when it
        // finishes.
        activity.lifecycleScope.launch(block = FileRoutine(data, this, callbackId, null, 4))
    }

    private fun asyncGetNotes(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch { getNotes(this@NativeBridge, callbackId, data) }
    }

    // NoteQueryCoroutine kind 3: the page's note query.
    /**
     * Reads the query from params, with pageNumber defaulting to 1 and pageSize to 20. It searches
     * on IO and replies on callbackId with the mapped notes plus meta. Any exception is logged and
     * answered with a failed response.
     */
    suspend fun getNotes(bridge:NativeBridge, callbackId:String,params:JSONObject):Unit {

        try {

            // 解析参数
            val title = params.optString("title", "")
            val pageNumber = params.optInt("pageNumber", 1)
            val pageSize = params.optInt("pageSize", 20)
            val categoryJson = params.optJSONArray("category")
            // A missing or empty category array becomes null.
            val category:ArrayList<String>? =
                if(categoryJson==null || categoryJson.length()<=0) null
                else{

                    val ret=ArrayList<String>()
                    for (i in 0..categoryJson.length()-1) {
                        val value = categoryJson.optString(i)
                        if(value==null)continue
                        ret.add(value)
                    }

                    ret

                }

            val repository:NoteRepository=bridge.noteRepository

            // 查询笔记
            val notes:List<NoteItem> = withContext(Dispatchers.IO) {
                // An empty title is passed as null.
                NoteSearchPage(pageNumber,pageSize,if(title.isEmpty()) null else{title},category,repository)(this)
            }

            val noteMaps = notes.map { bridge.toJsMap(it) }


            // 构建返回数据
            val data:Any?=noteMaps

            // total is the number of notes on this page, not a count over all pages.
            val total = notes.size


            val meta = mapOf(

                "total" to total,

                "pageSize" to pageSize

            )


            bridge.callback(callbackId, bridge.success(
                mapOf(
                    "data" to data,
                    "meta" to meta
                )
            ))

        } catch (e: Exception) {
            Timber.e(e, "getNotes error")
            bridge.callback(callbackId, bridge.failed("Query failed"))
        }

    }

    // BridgeActionCoroutine's bridge work (its other helpers stay in that file, out of the build).
    /** Coroutine work started from the native bridge. */
    internal class BridgeActionCoroutine(
        private val bridge: NativeBridge,
    ) {
        /**
         * Reads the office original at `path` on `desktop` against the currently bound desktop. Any
         * non-cancellation failure is logged and shown as a toast only when the failure check still
         * says it should be reported. `openingOfficeLink` is cleared on every exit path.
         */
        internal suspend fun openOfficeLink(desktop: String, path: String, location: MaterialLocation?, showFailure: () -> Boolean) {
                    val desktopId = bridge.boundDesktop()
                    val shouldReport = OfficeFailureCheck(bridge, desktopId, showFailure)
                    try {
                        bridge.readOfficeOriginal(
                            desktop,
                            desktopId,
                            null,
                            RemoteSource(desktop, path),
                            null,
                            location,
                            false,
                            isCurrent = { shouldReport() },
                        )
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so that a cancelled open never counts as a failure
                        // or shows a toast.
                        throw e
                    } catch (e: Exception) {
                        Timber.w("Office link unavailable: %s", describeError(e))
                        if (shouldReport()) {
                            ToastUtils.showErrorToast(bridge.activity.activity, bridge.activity.getString(R.string.editor_office_open_link_failed))
                        }
                    } finally {
                        // Runs after success, failure and cancellation alike, so the flag cannot stay
                        // set after the call ends.
                        bridge.openingOfficeLink = false
                    }
        }

        /** Names a failure in the log: a ServiceException by its code, any other error by its class. */
        private fun describeError(e: Exception): String = Errors.codeOf(e) ?: e.javaClass.simpleName


        /**
         * Queues a system download into the public Downloads folder and answers `callbackId` with
         * whatever `waitForDownload` returns. If the page sent a `requestId`, a start event is
         * dispatched first.
         */
        internal suspend fun downloadAttachment(url: String, options: JSONObject, callbackId: String) {
            try {
                val uri = Uri.parse(url)
                val requestedName = options.optString("fileName", "")
                val lastPathSegment = uri.lastPathSegment
                val pathName = if (lastPathSegment != null) {
                    // `Uri.lastPathSegment` already drops the query, so `.../files/report.pdf?x=1`
                    // gives "report.pdf". A blank segment falls back to the fixed default name.
                    lastPathSegment.substringAfterLast('/').substringBefore('?').takeUnless { it.isBlank() } ?: "notebox-download"
                } else {
                    "notebox-download"
                }
                // A non-blank `fileName` option always overrides the name taken from the URL.
                val fileName = requestedName.takeUnless { it.isBlank() } ?: pathName
                // A name that resolves outside Downloads throws here, before anything is queued. It is
                // then answered through the catch below.
                requireInsideDownloads(fileName)
                val mimeType = options.optString("mimeType", "")
                val request = DownloadManager.Request(uri).setTitle(fileName)
                    .setDescription("Downloading from Notebox")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true)
                // With no MIME type given, the download manager decides the type on its own.
                if (!mimeType.isBlank()) {
                    request.setMimeType(mimeType)
                }
                val manager = bridge.activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val downloadId = manager.enqueue(request)
                val requestId = options.optString("requestId").takeUnless { it.isBlank() }
                if (requestId != null) {
                    bridge.activity.sendNativeMessage(
                        "onAttachmentDownloadStarted",
                        JSONObject().put("requestId", requestId).toString(),
                    )
                }
                bridge.callback(callbackId, bridge.waitForDownload(manager, downloadId))
            } catch (e: Exception) {
                // Every failure, including the path check, reaches the page as a failed callback that
                // carries the exception message.
                bridge.callback(callbackId, bridge.failed("Cannot download file: ${e.message}"))
            }
        }

        /**
         * Canonicalising resolves `..`, so with base `/storage/emulated/0/Download` the name
         * `a/../../x` becomes `/storage/emulated/0/x` and is rejected. Requiring the separator after
         * the base also rejects the base itself and siblings such as `Download2`.
         */
        private fun requireInsideDownloads(fileName: String) {
            val base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).canonicalFile
            val destination = File(base, fileName).canonicalFile
            require(destination.path.startsWith(base.path + File.separator)) { "Invalid file name" }
        }

        internal suspend fun saveNote(payload: JSONObject, callbackId: String) {
            try {
                // A missing `noteId` throws here and ends as "Save failed". Missing title and content
                // default to empty strings.
                val noteId = payload.getString("noteId")
                val title = payload.optString("title", "")
                val content = payload.optString("content", "")
                if (bridge.noteRepository.exists(noteId)) {
                    bridge.noteRepository.updateTitle(noteId, title)
                    bridge.noteRepository.updateContent(noteId, content)
                } else {
                    // Only a note opened as new in this screen may be created here.
                    if (!bridge.activity.intent.getBooleanExtra("new_note", false) ||
                        noteId != bridge.activity.noteId
                    ) {
                        bridge.callback(callbackId, bridge.failed("Note not found", 404))
                        return
                    }
                    bridge.noteRepository.createNote(title, content, noteId = noteId)
                    Timber.d("New note saved")
                }
                // The note is read back so the reply carries the stored timestamps. It returns 404 if
                // the note cannot be found.
                val item: NoteItem? = bridge.noteRepository.findNote(noteId)
                if (item == null) {
                    bridge.callback(callbackId, bridge.failed("Note not found", 404))
                    return
                }
                bridge.callback(
                    callbackId,
                    bridge.success(
                        mapOf(
                            "noteId" to item.noteId,
                            "createdAt" to item.createdAt,
                            "updatedAt" to item.updatedAt,
                        ),
                    ),
                )
            } catch (e: Exception) {
                Timber.e(e, "onSaveNote error")
                bridge.callback(callbackId, bridge.failed("Save failed"))
            }
        }

        /**
         * Loads or selects the WeChat receiving desktop and replies with the device list. Guards run
         * in this order: page readiness 503, account 403, team or CN region 501, busy 409, unknown
         * desktop with the default failure code.
         */
        internal suspend fun loadWechatDesktops(callbackId: String, desktopId: String?) {
            val host = bridge.activity.activity as? MainActivity
            if (host == null || !host.isWechatSettingsPage(bridge.activity) || !bridge.activity.isReady()) {
                bridge.callback(callbackId, bridge.failed("WeChat settings are unavailable", 503))
                return
            }
            val account = host.wechatSettingsAccount()
            if (account == null) {
                bridge.callback(callbackId, bridge.failed("Desktop binding required", 403))
                return
            }
            val current = SecureStorage.getConfig().currentAccount
            if (current.activeAccountId != null || current.scope == AccountScope.CN) {
                bridge.callback(callbackId, bridge.failed("WeChat settings are unavailable for this account", 501))
                return
            }
            // The controller is created once and cached on the bridge for later calls. It receives a
            // reference to `wechatSettingsAccount`, so it reads the account on each use instead of
            // capturing it now.
            val settings = bridge.wechatSettings
                ?: WechatDesktopSync(WechatSettingsService.api, host::wechatSettingsAccount)
                    .also { bridge.wechatSettings = it }
            val uiState = settings.publicState
            if (uiState.value.busy) {
                bridge.callback(callbackId, bridge.failed("WeChat settings are busy", 409))
                return
            }
            // A given id is checked against the desktops already held in the state flow, before any
            // refresh.
            if (desktopId != null && uiState.value.devices.none { it.id == desktopId }) {
                bridge.callback(callbackId, bridge.failed("Unknown WeChat receiving desktop"))
                return
            }
            // With no id the list is refreshed. With an id, that desktop is selected.
            if (desktopId == null) {
                settings.refresh()
            } else {
                settings.selectDesktop(desktopId)
            }
            // Skip the reply if the account or page changed while the request was running.
            if (host.wechatSettingsAccount() == account && bridge.activity.isReady()) {
                val value = settings.publicState.value
                val binding = value.binding
                // Success needs both no error flag and a binding, and `selectedId` comes from that
                // binding.
                if (!value.error && binding != null) {
                    val devices = JSONArray()
                    for (desktop in value.devices) {
                        devices.put(
                            JSONObject().put("id", desktop.id)
                                .put("name", desktop.name)
                                .put("online", desktop.online),
                        )
                    }
                    val result = JSONObject().put("selectedId", binding.deviceId).put("devices", devices)
                    bridge.callback(callbackId, bridge.success(result))
                } else {
                    bridge.callback(callbackId, bridge.failed("WeChat settings request failed", 503))
                }
            }
        }

        internal suspend fun runRecordingAction(callbackId: String, payload: JSONObject) {
            try {
                // A missing action becomes an empty string, and a missing position becomes 0.
                val result = bridge.activity.mediaController.perform(payload.optString("action"), payload.optLong("position"))
                bridge.callback(callbackId, bridge.success(result))
            } catch (e: Exception) {
                // Cancellation passes through. Every other error is logged and answered with the
                // localized failure message.
                if (e is CancellationException) throw e
                Timber.w(e, "Recording audio operation failed")
                bridge.callback(callbackId, bridge.failed(bridge.activity.getString(R.string.recording_audio_failed)))
            }
        }

    }

    // AppUtils' URL check (companion helper).
    fun sanitizeHttpUrl(url: String): String? {
        val trimmed = url.trim()
        // Whitespace inside the URL, such as a space or tab, makes it invalid even after
        // trimming. On success the trimmed string is returned, not the original.
        if (trimmed.any { it.isWhitespace() }) {
            return null
        }

        return runCatching {
            URI(trimmed)
        }.fold(
            onSuccess = { uri ->
                val scheme = uri.scheme?.lowercase()
                val host = uri.host
                if (scheme in setOf("http", "https") && !host.isNullOrBlank()) {
                    trimmed
                } else {
                    null
                }
            },
            onFailure = { null },
        )
    }

    private fun asyncGetNoteDetail(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch(block = NoteDetailRoutine(this, callbackId, null, data))
    }

    private fun asyncGetMDImageURL(data: JSONObject, callbackId: String) {
        // Enterprise remote desktop hosts get an immediate desktop_unsupported reply with status
        // 501, and no routine starts.
        if (activity.isEnterpriseRemoteDesktop) {
            callback(callbackId, failed("desktop_unsupported", 501)); return
        }
        activity.lifecycleScope.launch(block = ImageUrlRoutine(data, this, callbackId, null, 10))
    }

    private fun asyncDownloadFile(data: JSONObject, callbackId: String) {
        val url = data.optString("url", "")
        // Only an empty url is rejected here; any other value is left to the routine. That routine
        // runs on Dispatchers.IO instead of the default dispatcher that the other lifecycleScope
        // launches use.
        if (url.isEmpty()) {
            callback(callbackId, failed("Missing url parameter"))
            return
        }
        activity.lifecycleScope.launch(Dispatchers.IO, block = FileRoutine(url, data, this, callbackId, null, 3))
    }

    private fun asyncUploadImage(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch { NoteImageUploadAction(this@NativeBridge).uploadImage(callbackId, data) }
    }

    private fun asyncRecordingResults(data: JSONObject, callbackId: String, refresh: Boolean) {
        // optString with no fallback gives an empty string when upload_id is missing. A blank
        // stored account is turned into null so the routine sees a single form of no account, and
        // refresh is passed through unchanged.
        val uploadId = data.optString("upload_id")
        val account = SecureStorage.resolveAccount()?.accountId
        val accountOrNull = if (account != null && !account.isBlank()) account else null
        activity.lifecycleScope.launch(
            block = RecordingResultsRoutine(this, uploadId, accountOrNull, callbackId, refresh, null)
        )
    }

    private fun asyncGetKeyboardStatus(callbackId: String) {
        // Answered synchronously from the host, with no coroutine.
        callback(callbackId, success(activity.getKeyboardState()))
    }

    private fun asyncSummarize(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch(block = NoteBridgeRoutine(data, this, callbackId, null, 14))
    }

    private fun asyncOpenAuthSession(url: String, callbackId: String) {
        activity.runOnUi {
            try {
                // The host's finishing or destroyed state is checked on the UI thread before
                // anything opens. That case is reported to the page as a failure carrying the
                // exception message.
                if (activity.hostActivity.isFinishing || activity.hostActivity.isDestroyed) {
                    throw PageClosedException("Page closed")
                }
                val authPages = AuthPages
                // The launcher is stored on AuthPages, created only when absent and then reused by
                // every later auth session. It reports completed pages to AuthPages.completedPage.
                var launcher = AuthPages.launcher
                if (launcher == null) {
                    launcher = AuthPageLauncher(AuthRequestFactory(1), authPages::completedPage)
                    AuthPages.launcher = launcher
                }
                // The factory builds a fresh AuthWebPage for each request. The page gets a success
                // only when the launcher delivers its result JSON.
                launcher.open(
                    url,
                    this,
                    { request -> AuthWebPage(activity.hostActivity, url, request) },
                    { result: JSONObject -> callback(callbackId, success(result)) }
                )
            } catch (e: PageClosedException) {
                AppLog.w("auth_session_rejected: " + e.message)
                val message = e.message
                // Falls back to a generic message when the exception carries none.
                callback(callbackId, failed(message ?: "Could not open the authorization page"))
            }
        }
    }

    private fun asyncDelete(data: JSONObject, callbackId: String) {
        // The dialog strings come from resource ids on the host. The deletion routine is launched
        // only inside the lambda given to ConfirmDialogs.show, so deletion waits on the dialog.
        activity.runOnUi {
            val context: Context = activity
            val title = context.getString(R.string.delete_note_title)
            val message = activity.getString(R.string.delete_note_message)
            val confirmText = activity.getString(R.string.delete_confirm)
            ConfirmDialogs.show(context, title, message, confirmText, null, {
                activity.lifecycleScope.launch(block = NoteBridgeRoutine(data, this, callbackId, null, 5))
            }, null)
        }
    }

    private fun asyncRemoteDesktopDevices(callbackId: String) {
        // Remote desktop routines use remoteScope, so they run independently of the host's
        // lifecycleScope.
        remoteScope.launch(block = DeviceListRoutine(this, callbackId, null, 29))
    }

    private fun asyncConnectRemoteDesktop(deviceId: String, callbackId: String) {
        remoteScope.launch(block = RemoteConnectRoutine(this, deviceId, callbackId, null, 24))
    }

    private fun asyncOpenRemoteDesktop(deviceId: String, callbackId: String) {
        activity.runOnUi {
            // A second viewer is refused. When the host already is a remote desktop page, or
            // presentRemoteDesktop returns false, the page gets viewer_already_presented;
            // otherwise it gets an empty success object.
            val result = if (!activity.isRemoteDesktopPage) {
                if (NoteEditorActivity.presentRemoteDesktop(activity.hostActivity, deviceId)) {
                    success(JSONObject())
                } else {
                    failed("viewer_already_presented")
                }
            } else {
                failed("viewer_already_presented")
            }
            callback(callbackId, result)
        }
    }

    private fun asyncOpenHubAttachment(data: JSONObject, callbackId: String) {
        remoteScope.launch(block = HubAttachmentRoutine(this, callbackId, data, null, 4))
    }

    private fun asyncPreviewFile(data: JSONObject, callbackId: String) {
        // Uses the same routine type as the note handlers but through a different constructor, and
        // it is launched on remoteScope.
        remoteScope.launch(block = NoteBridgeRoutine(this, callbackId, null, data))
    }

    private fun asyncDownloadDesktopFile(data: JSONObject, callbackId: String) {
        remoteScope.launch(block = DesktopDownloadRoutine(this, callbackId, null, data))
    }

    private fun asyncGetInlinks(data: JSONObject, callbackId: String) {
        // The link and collection handlers differ only in the integer passed to NoteBridgeRoutine,
        // and each runs on lifecycleScope.
        activity.lifecycleScope.launch(block = NoteBridgeRoutine(data, this, callbackId, null, 10))
    }

    private fun asyncGetSublinks(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch(block = NoteBridgeRoutine(data, this, callbackId, null, 11))
    }

    private fun asyncGetCollections(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch(block = NoteBridgeRoutine(data, this, callbackId, null, 9))
    }

    private fun asyncGetAddedCollections(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch(block = NoteBridgeRoutine(data, this, callbackId, null, 8))
    }

    private fun asyncRemoveNoteFromCollection(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch(block = NoteBridgeRoutine(data, this, callbackId, null, 13))
    }

    private fun asyncDeleteInlink(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch(block = NoteBridgeRoutine(data, this, callbackId, null, 6))
    }

    private fun asyncDeleteSublink(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch(block = NoteBridgeRoutine(data, this, callbackId, null, 7))
    }

    private fun asyncCreateNote(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch(block = NoteBridgeRoutine(data, this, callbackId, null, 4))
    }

    /**
     * Renders the drawable into a 72 by 72 ARGB bitmap, encodes it as PNG and returns a data URL.
     * NO_WRAP keeps the base64 on one line so the URL holds no line breaks, and the quality
     * argument has no effect on lossless PNG. setBounds changes the drawable's own bounds, which
     * stay at 0,0,72,72 afterwards, and the bitmap is recycled once its bytes are copied out.
     */
    @Throws(IOException::class)
    fun avatarData(drawable: Drawable): String {
        val bitmap = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, 72, 72)
        drawable.draw(Canvas(bitmap))
        val bytes = ByteArrayOutputStream().use { output ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            output.toByteArray()
        }
        bitmap.recycle()
        return "data:image/png;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    // Applies the page's presentation state; the sheet flag only holds while presented.
    private fun applyPresentedState(data: JSONObject) {
        // getBoolean throws when presented is missing, while sheet defaults to false. Example:
        // presented=false with sheet=true stores sheet=false, and both true keeps it.
        // updateWebModal runs after both fields are set, so it sees a consistent state.
        val activity = activity
        val presented = data.getBoolean("presented")
        val sheet = data.optBoolean("sheet")
        val state = activity.sessionStateHolder
        state.forceModal = presented
        state.sheet = presented && sheet
        activity.updateWebModal()
    }

    /*
     * Answers calls from a web page shown by a BridgeHost: each handler works out a JSON string reply
     * and hands it to callback, which passes it to the host's executeCallback under the caller's
     * callback id. Replies are built with success or failed, whose status and code the page reads. The
     * bridge holds state that later calls rely on: a lazily fetched chat hub service, the cached
     * desktop session manager, and the id of the open enterprise viewer. desktopSessions is built on
     * first use and links desktopViewerEnded to it, so the page hears about every viewer that closes.
     */

    /**
     * Replies with an empty success object when the host shows the menu, otherwise with a 503
     * failure.
     */
    private fun callAccountMenu(callbackId: String, data: JSONObject) {
        callback(
            callbackId,
            if (activity.showNativeAnchor(data)) success(JSONObject()) else failed("Account menu unavailable", 503),
        )
    }

    private fun callOpenDesktopFile(callbackId: String, data: JSONObject) {
        callback(callbackId, openDesktopFilePage(data))
    }

    private fun callWorkspaceCardNotice(callbackId: String, data: JSONObject) {
        callback(callbackId, showWorkspaceCardNotice(data))
    }

    private fun callCancel(callbackId: String) {
        // Replies success even when nothing was pending, so the page always gets an answer.
        val pending = BridgeRequests.current
        // Only a request opened by this bridge is cancelled.
        if (pending != null && pending.bridge == this) {
            pending.complete(JSONObject().put("status", "cancelled"))
        }
        callback(callbackId, success(JSONObject()))
    }

    private fun callReturnString(callbackId: String, result: String) {
        callback(callbackId, result)
    }

    /**
     * Works only while the host is on the settings route and not finishing, otherwise 503; an
     * unknown preference gets 400 and nothing is saved.
     */
    private fun callLanguageSettings(data: JSONObject, callbackId: String) {
        val preference = data.optString("preference")
        if (activity.pageName == "settings" && !activity.hostActivity.isFinishing) {
            val supported = AppLanguages.supported
            if (!supported.contains(preference)) {
                callback(callbackId, failed("Invalid language preference", 400))
            } else {
                val context = activity.hostActivity
                val editor = context.applicationContext.getSharedPreferences("app_language", 0).edit()
                // Writes asynchronously through apply(), then the locale is applied and the host
                // recreated before the settings JSON is sent back.
                editor.putString("language", preference.takeIf { supported.contains(it) } ?: "system").apply()
                AppLocale.apply(context)
                activity.hostActivity.recreate()
                callback(callbackId, success(AppLocale.settingsJson(activity)))
            }
        } else {
            callback(callbackId, failed("Language settings are unavailable", 503))
        }
    }

    /**
     * previousResult is a JSON reply from an earlier step; if it fails to parse or its status is
     * not success it is passed on unchanged.
     */
    private fun callRemoteAccountCheck(callbackId: String, data: JSONObject, previousResult: String) {
        if (remoteAccount == SecureStorage.getWorkspaceId() && !activity.isDestroyedOrFinishing) {
            val response = runCatching { JSONObject(previousResult) }.getOrNull()
            if (response?.optString("status") != "success") {
                callback(callbackId, previousResult)
            } else {
                // A missing data object or device id gives an empty desktop_id, so the search is
                // still sent.
                val desktopId = response.optJSONObject("data")?.optString("desktop_device_id") ?: ""
                val chatHubService = chatHubService
                val request = JSONObject()
                    .put("query", data.getString("query"))
                    .put("desktop_id", desktopId)
                    .put("search_types", JSONArray())
                val userId = SecureStorage.getWorkspaceCode()
                // Fresh flag and holder for each request, shared only with this one search call.
                val finished = AtomicBoolean(false)
                val pendingRequest = AtomicReference<Any?>()
                // The search runs as work queued on the chat hub, and its result reaches the page
                // through callback whenever it finishes.
                chatHubService.runOnMain {
                    chatHubService.search(finished, userId, request, pendingRequest) { result ->
                        callback(callbackId, result)
                    }
                }
            }
            return
        }
        // Also reached when the host is no longer alive, though callback then drops the reply.
        callback(callbackId, failed("Account changed", 401))
    }

    private fun callRespondString(callbackId: String, result: String) {
        callback(callbackId, result)
    }

    private fun callOpenWebView(url: String, callbackId: String) {
        // The page gets success as soon as the activity is started, not when the page loads.
        activity.startActivity(Intent(activity, WebViewActivity::class.java).putExtra("extra_url", url))
        callback(callbackId, success(JSONObject()))
    }

    /**
     * Sends no reply; the editor receives the whole request as a JSON string under extra_artifact.
     */
    fun callOpenNoteEditor(data: JSONObject) {
        val intent = Intent(activity, NoteEditorActivity::class.java)
        intent.putExtra("extra_entry_route", "editor")
        intent.putExtra("extra_artifact", data.toString())
        NoteEditorActivity.start(activity, intent)
    }

    private fun callForwardString(callbackId: String, result: String) {
        callback(callbackId, result)
    }

    /**
     * Runs on the caller's thread and returns its result directly instead of through callback.
     */
    private fun syncReturn(syncCall: SyncCallback, payload: String): String = syncCall.complete(payload)

    /**
     * Replies for an empty id or a host that is no longer alive are dropped silently; the rest go
     * to executeCallback with its flag set to true.
     */
    fun callback(callbackId: String, result: String) {
        if (callbackId.isEmpty()) {
            return
        }
        if (activity.isDestroyedOrFinishing) {
            return
        }
        val executeCallback: (String, String, Boolean) -> Unit = activity::invokeJsCallback
        if (callbackId.isEmpty()) {
            // Unreachable: empty ids return above.
            JSONObject().put("data", result).toString()
        } else {
            executeCallback(callbackId, result, true)
        }
    }

    /**
     * Asks NoteSyncService.getInstance on every call, with the config, note sync DAO and sync
     * scope from the host's services.
     */
    fun captureSyncService(): NoteSyncService {
        val services = activity.workspaceState
        return NoteSyncService.getInstance(services.appContext, services.database().noteDao(), services.scope)
    }

    private fun chatHubDisconnect(): String {
        val chatHubService = chatHubService
        // The disconnect is only posted, so success is returned before it has run.
        chatHubService.runOnMain { chatHubService.disconnect() }
        return success(emptyMap<String, Any>())
    }

    private fun chatHubGetBufferedEvents(): String {
        val chatHubService = chatHubService
        val buffer = chatHubService.selectionCache
        // Pruning and reading happen under the buffer's lock, so the sessions cannot change in
        // between.
        val events = synchronized(buffer) {
            val now = buffer.clock()
            val iterator = buffer.requests.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                // Sessions idle longer than the retention window are dropped.
                if (now - entry.value.updatedAt > buffer.expiryMs) {
                    iterator.remove()
                }
            }
            // Events from all sessions are merged and ordered by sequence alone, so events from
            // different sessions interleave.
            buffer.requests.values
                .flatMap { it.events }
                .sortedBy { it.sequence }
                .map { JSONObject(it.text) }
        }
        return ChatHub.successJson(JSONArray(events))
    }

    private fun chatHubGetStatus(): String {
        val chatHubService = chatHubService
        // A live connection's own status wins; the fields below are used only when there is none.
        chatHubService.desktopRelay?.let { return it.statusJson() }
        val status = JSONObject()
            .put("status", chatHubService.status)
            .put("user_id", SecureStorage.getWorkspaceCode() ?: "")
            .put("remote_access", BrironexApp.instance.remoteAccess.isActive.value)
        chatHubService.endpointSelector.selected?.let { status.put("endpoint", it.id) }
        // Diagnostic keys are copied last, so one with the same name replaces the value set above.
        val diagnostics = chatHubService.diagnostics(chatHubService.socket == null)
        for (key in diagnostics.keys()) {
            status.put(key, diagnostics.get(key))
        }
        return ChatHub.successJson(status)
    }

    /**
     * Gives two lowercase hex digits, e.g. 10 gives "0a" and -1 gives "ff".
     */
    private fun formatHexByte(byte: Byte): CharSequence = "%02x".format(byte)

    fun desktopViewerEnded(id: String, code: String?) {
        if (enterpriseViewerId == id) {
            enterpriseViewerId = null
            activity.updateRemoteViewerScripts(null)
        }
        // Sent for every ending viewer, whether or not it was the enterprise one.
        activity.sendNativeMessage(
            "onRemoteDesktopEvent",
            FormatHelper.jsonObjectOf("type", "closed", "id", id)
                .put("deviceId", activity.intent.getStringExtra("desktop_device_id") ?: "")
                .put("error_code", code)
                .toString(),
        )
    }

    /**
     * Without a code the failure is a 400; data is always an empty object.
     */
    fun failed(message: String, code: Int = 400): String {
        val response = FormatHelper.jsonObjectOf("code", code, "status", "failed")
            .put("data", RemoteDesktopUtils.toJsonValue(emptyMap<String, Any>()))
        response.put("message", message)
        return response.toString()
    }

    private fun getActiveNoteId() = activity.noteId

    val desktopSessions: ConnectionRegistry
        get() {
            // Built once and cached below; later reads return the same manager.
            val existing = desktopSessionsOrNull
            if (existing != null) {
                return existing
            }
            val remoteAccess = remoteAccess
            val enterprise = activity.workspaceState.settings.enterprise
            val telemetry = remoteAccess.scope
            val transport = remoteAccess.scope
            val sessions = if (enterprise) {
                // Throws before anything is cached, so the next access tries again.
                val session = EnterpriseAuth.instance.currentSession()
                    ?: throw RemoteAccessException("authentication_failed")
                val api = EnterpriseDesktopApi(session)
                // The enterprise variant has a no-op stream opener and no relay refresh, unlike
                // the relay-based variant below.
                ConnectionRegistry(
                    transport,
                    Dispatchers.Main.immediate,
                    { api.listDesktops() },
                    { api.fetchDesktop(it) },
                    { remoteAccess.connectRouted(it) },
                    { _, _, _ -> },
                    null,
                    { session.auid },
                    { EnterpriseAuth.instance.currentSession()?.isSameSession(session) != true },
                    remoteAccess::startTunnel,
                    telemetry,
                )
            } else {
                // The personal account's sessions go over the app's relay link (RemoteAccess).
                remoteAccess.desktopSessions()
            }
            // Linked before caching, so every viewer this manager ends reports back to the page.
            sessions.statusListener = ::desktopViewerEnded
            desktopSessionsOrNull = sessions
            return sessions
        }

    val noteRepository get() = activity.workspaceState.noteRepository()

    val recordingCache get() = activity.workspaceState.recordingResultsCache

    val remoteAccess get() = (activity.hostActivity.application as BrironexApp).remoteAccess

    suspend fun listOfficeOriginals(data: JSONObject): String {
        val desktopId = data.getString("desktop_id")
        val scope = officeOriginalScope(desktopId, desktopId)
        // Reading the store runs on the IO dispatcher; the reply lists each original as note_id
        // and name.
        val originals = withContext(Dispatchers.IO) { officeOriginals.listFor(scope) }
        officeOriginalScope(desktopId, desktopId)
        return success(JSONArray(originals.map { JSONObject().put("note_id", it.noteId).put("name", it.name) }))
    }

    /**
     * Only the active and failed counts reach the host.
     */
    fun mobileUploadSummary(summary: CaptureUploadSummary): Map<String, Int> =
        mapOf(
            "active_count" to summary.activeCount,
            "failed_count" to summary.failedCount,
        )

    /**
     * Two coroutines in remoteScope collect the summary and targets flows and keep running until
     * that scope is cancelled.
     */
    private fun observeMobileUploads() {
        remoteScope.launch {
            captureSyncService().observeCaptureUploadSummary(account.orEmpty()).collect { summary ->
                activity.updateUploadSummary(mobileUploadSummary(summary))
            }
        }
        remoteScope.launch {
            captureSyncService().captureUploadSaved.collect { targets ->
                activity.updateUploadTargets(targets)
            }
        }
    }


    /*
     * Answers JSON requests from the editor's web page with a JSON string that carries a code, a
     * status and either data or a message. Navigation requests are matched on their "to" value and
     * become history changes, activity launches or calls on the main activity. Most UI work is posted
     * through runOnUi, so the reply is built before that work runs. When the page reports that it is
     * ready, the queued script and message are flushed. Downloaded and draft files pass through a
     * fallback chain: the in-app text reader, the embeddable preview, an external viewer, and finally
     * a share sheet.
     */


    /**
     * Returns a NoteKey for remoteAccount and desktop only when all of these hold: the desktop is
     * bound (boundDesktop() by default), remoteAccount is non-blank and equals the stored
     * workspace id, and the workspace is active. Otherwise it throws desktop_unbound. Even when
     * all of that holds, binding must equal boundDesktop(), or desktop_changed is thrown, so a
     * caller holding a stale binding id is rejected.
     */
    fun officeOriginalScope(
        desktop: String,
        binding: String,
        allowed: Boolean = boundDesktop().isNotEmpty()
    ): NoteKey {
        if (allowed && !remoteAccount.isNullOrBlank() &&
            remoteAccount == SecureStorage.getWorkspaceId() && activity.isWorkspaceActive()
        ) {
            if (binding != boundDesktop()) {
                throw ServiceException("desktop_changed")
            }
            return NoteKey(remoteAccount, desktop)
        }
        throw ServiceException("desktop_unbound")
    }

    /**
     * Runs action on the UI thread only when the host's activity is a MainActivity; otherwise it
     * replies 503 and never runs the action. Success means the action was posted, not that it
     * finished.
     */
    private fun onMain(action: (MainActivity) -> Unit): String {
        val mainActivity = activity.hostActivity as? MainActivity
            ?: return failed("Main navigation unavailable", 503)
        activity.runOnUi { action(mainActivity) }
        return success(emptyMap<String, Any?>())
    }

    /**
     * Dispatches on "to", which may be a string or a number because opt keeps the JSON type. Named
     * string routes are tried first, then -1 and 1 for back and forward, and then any other string
     * resets to the root. A non-empty noteId opens a note only when "to" is absent or some other
     * number.
     */
    private fun onNavigate(data: JSONObject): String {
        val to = data.opt("to")
        val noteId = data.optString("noteId", "")

        if (to == "MEETING_QA") {
            val uploadId = data.optString("upload_id")
            // The upload id must match the recording id this activity was started with; a blank id
            // fails.
            if (!uploadId.isBlank() && uploadId == activity.intent.getStringExtra("extra_recording")) {
                activity.runOnUi {
                    val meetingUploadId: String? = uploadId
                    val api: AuthApi = ApiClients.authApi
                    AuthRepository()
                    val repository = AuthRepository.getInstance()
                    // Users who are not bound are sent to the bind screen with source 5 instead of
                    // the chat.
                    if (!repository.hasCredentials()) {
                        val intent = Intent(activity, BindValueActivity::class.java)
                        intent.putExtra("extra_source", 5)
                        activity.startActivity(intent)
                    } else {
                        val mainActivity = NoteEditorActivity.findHostActivity(activity) as? MainActivity
                        if (mainActivity != null && meetingUploadId == null) {
                            mainActivity.selectDestination(NavigationDestination.CHAT)
                        } else {
                            val intent = Intent(activity, NoteEditorActivity::class.java)
                            intent.putExtra("extra_entry_route", "chat")
                            if (meetingUploadId != null) {
                                intent.putExtra("meeting_upload_id", meetingUploadId)
                            }
                            NoteEditorActivity.start(activity, intent)
                        }
                    }
                }
                return success(emptyMap<String, Any?>())
            }
            return failed("Invalid meeting recording")
        }
        if (to == "UPLOAD_QUEUE") {
            return onMain { it.returnToUploadQueue(true) }
        }
        // Search and category routes are honoured only from the upload queue rail page. From any
        // other page they fall through, and because "to" is a string they end in the reset-to-root
        // branch.
        if (to == "KNOWLEDGE_SEARCH" && activity.pageName == "knowledge-upload-queue-rail") {
            return onMain { it.focusKnowledgeSearch() }
        }
        if (to == "KNOWLEDGE_CATEGORY" && activity.pageName == "knowledge-upload-queue-rail") {
            val category = data.optString("category")
            // Category must be one of this fixed set, and the match is case-sensitive: "mail"
            // passes, "Mail" fails.
            if (category !in setOf(
                    "all", "collection", "people", "note", "table", "webpage", "recording",
                    "podcast", "files", "aichat", "calendar", "mail", "im",
                    "favorite", "later", "shared"
                )
            ) return failed("Invalid knowledge rail navigation")
            return onMain { it.returnToKnowledgeCategory(category) }
        }
        if (to == "CAPTURE_MENU") {
            return showCaptureMenu(data)
        }
        if (to == "NEW_NOTE") {
            // A new note may only be opened from the knowledge page.
            if (activity.pageName == "knowledge") {
                return onMain { it.openNewNote(activity) }
            }
            return failed("Invalid new note source")
        }
        if (to == "ACCOUNT") {
            activity.runOnUi {
                // The popup is anchored to a fixed 44 by 44 rectangle at (12, 8), not to a
                // position sent by the page.
                activity.showNativeAnchor(
                    JSONObject().put("x", 12).put("y", 8).put("width", 44).put("height", 44)
                )
            }
            return success(emptyMap<String, Any?>())
        }
        if (to == "DESKTOP_CHAT") {
            // An absent desktop_session_id becomes an empty string, which is still put into the
            // intent.
            val desktopSessionId = data.optString("desktop_session_id")
            activity.runOnUi {
                val intent = Intent(activity, NoteEditorActivity::class.java)
                    .putExtra("extra_entry_route", "chat")
                    .putExtra("desktop_session", desktopSessionId)
                    .putExtra("return_to_knowledge", true)
                NoteEditorActivity.start(activity, intent)
            }
            return success(emptyMap<String, Any?>())
        }
        if (to == "COREMIO") {
            val url = data.optString("url")
            // The url must convert to an embed URL, but the raw url, not the converted one, is
            // passed to openCoremio.
            if (EmbedUrlUtils.toEmbedUrl(url) == null) return failed("Invalid coremio URL")
            return onMain { it.openCoremio(url) }
        }
        // Numbers may arrive as Int or Double depending on how the JSON was written, so both forms
        // are compared.
        if (to == -1 || to == -1.0) {
            activity.runOnUi { activity.navigateBack() }
            return success(emptyMap<String, Any?>())
        }
        if (to == 1 || to == 1.0) {
            activity.runOnUi {
                val history = activity.navigationStack
                // Forward moves only when an entry exists past historyIndex. For example, with
                // three entries and index 1, entry 2 is shown and the index becomes 2; at index 2
                // nothing happens.
                if (activity.navigationDepth < history.size - 1) {
                    activity.loadNoteById(history[++activity.navigationDepth])
                }
            }
            return success(emptyMap<String, Any?>())
        }
        // Any other string route empties the history and shows the root; an index of -1 marks an
        // empty history.
        if (to is String) {
            activity.runOnUi {
                activity.navigationStack.clear()
                activity.navigationDepth = -1
                activity.showRoot()
            }
            return success(emptyMap<String, Any?>())
        }
        if (noteId.isNotEmpty()) {
            activity.runOnUi {
                val history = activity.navigationStack
                Analytics.logClickEvent("note_open", mapOf("note_id" to noteId))
                // The screen source is "chat" only when the current page is chat.
                val source = if (activity.pageName != "chat") "note_detail" else "chat"
                Analytics.logPageView(mapOf("note_id" to noteId), "note_detail", source)
                // Opening a note drops any forward history
                if (activity.navigationDepth < history.size - 1) {
                    history.subList(activity.navigationDepth + 1, history.size).clear()
                }
                // For example, history [a, b, c] at index 0 loses b and c, then gets d appended,
                // giving [a, d] with index 1.
                history.add(noteId)
                activity.navigationDepth = history.size - 1
                activity.loadNoteById(noteId)
            }
            return success(emptyMap<String, Any?>())
        }
        return failed("Unknown navigation")
    }

    /**
     * Opens url as a browsable VIEW intent. Clearing component and selector leaves the intent
     * implicit, so the target is chosen from the URI alone. An empty or absent url fails before
     * anything is started. It starts on the caller's thread, so a link that no app takes is refused
     * in the reply.
     */
    private fun onOpenLink(data: JSONObject): String {
        val url = data.optString("url", "")
        if (url.isEmpty()) {
            return failed("Missing url parameter")
        }
        try {
            run {
                val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                viewIntent.component = null
                viewIntent.selector = null
                activity.startActivity(viewIntent)
            }
            return success(emptyMap<String, Any?>())
        } catch (e: Exception) {
            return failed("Cannot open URL: ${e.message}")
        }
    }

    private fun onWebContentReady(): String {
        val remoteAccess = remoteAccess
        // The bridge sync runs on remoteAccess's own scope, separately from the UI work below.
        remoteAccess.scope.launch { remoteAccess.syncBridge(this@NativeBridge) }
        activity.runOnUi {
            // Deliver what was queued while the page was still loading
            val scriptGate = activity.pendingScript
            scriptGate.ready = true
            val script = scriptGate.pending
            if (script != null) {
                // pending is cleared before deliver, so the same item is delivered once; at most
                // one script and one message are flushed here.
                scriptGate.pending = null
                scriptGate.deliver(script)
            }
            val messageGate = activity.pendingMessage
            messageGate.ready = true
            val message = messageGate.pending
            if (message != null) {
                messageGate.pending = null
                messageGate.deliver(message.first, message.second, message.third)
            }
            activity.applySafeAreaTop()
            activity.hideLoadingOverlay()
            // Remote desktop pages get no lifecycle event; other pages are told onPageEnter or
            // onPageLeave according to whether the host is resumed at this moment.
            if (!activity.isRemoteDesktopPage) {
                activity.sendNativeMessage(if (activity.resumed) "onPageEnter" else "onPageLeave", null)
            }
        }
        return success(emptyMap<String, Any?>())
    }

    /**
     * The request's bound_desktop_id must equal the currently bound desktop; otherwise the reply
     * is 400 with message desktop_changed and nothing opens. getString throws JSONException when a
     * key is absent, and this method does not catch it.
     */
    private fun openDesktopFilePage(data: JSONObject): String {
        val desktop = boundDesktop()
        if (data.getString("bound_desktop_id") != desktop) {
            val response = JSONObject().put("code", 400).put("status", "failed")
                .put("data", RemoteDesktopUtils.toJsonValue(emptyMap<String, Any?>()))
            response.put("message", "desktop_changed")
            return response.toString()
        }
        val desktopId = data.getString("desktop_id")
        val path = data.getString("path")
        NoteEditorActivity.openDesktopFile(activity, desktopId, "note", listOf(path))
        return JSONObject().put("code", 200).put("status", "success")
            .put("data", RemoteDesktopUtils.toJsonValue(JSONObject())).toString()
    }

    /**
     * Hands file to an external viewer through the app's FileProvider with read permission
     * granted. The MIME type comes from the lower-cased extension, with application/octet-stream
     * as the fallback. Without onUnavailable, the two fallbacks differ. When this app resolves as
     * the handler, every preview is skipped and the file is shared. When ActivityNotFoundException
     * is caught, the embeddable preview is still tried before sharing.
     */
    private fun openExternalOfficeOriginal(
        file: File,
        locationUnavailable: Boolean,
        onUnavailable: (() -> Unit)? = null
    ) {
        // locationUnavailable only adds the offline-mode toast; the open still goes ahead.
        if (locationUnavailable) {
            Toast.makeText(activity, R.string.offline_mode, Toast.LENGTH_LONG).show()
        }
        val uri = FileProvider.getUriForFile(activity, "ai.brironex.fileprovider", file)
        val mimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT))
            ?: "application/octet-stream"
        val launchIntent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val resolved = launchIntent.resolveActivity(activity.packageManager)
        // Resolving to this app's own package is treated the same as having no external viewer.
        if (resolved?.packageName == activity.packageName) {
            if (onUnavailable != null) onUnavailable() else presentDownloaded(file, false)
            return
        }
        try {
            activity.startActivity(launchIntent)
        } catch (_: ActivityNotFoundException) {
            if (onUnavailable != null) onUnavailable() else presentDownloaded(file, preferDocumentReader = false)
        }
    }

    /** 解析 dataURL base64 图片 */
    fun parseBase64Image(data: String): Pair<ByteArray?, String> {
        // Defaults to png. For a data:image/ URL the extension comes from the first matching
        // subtype: "data:image/jpg;base64,..." gives jpg, and an unlisted subtype such as webp
        // falls back to png. Input without that prefix is decoded whole.
        var ext = "png"
        var encoded = data
        val lower = data.lowercase()
        if (lower.startsWith("data:image/")) {
            ext = when {
                lower.contains("image/png") -> "png"
                lower.contains("image/jpeg") || lower.contains("image/jpg") -> "jpg"
                lower.contains("image/gif") -> "gif"
                lower.contains("image/svg+xml") -> "svg"
                else -> "png"
            }
            // Only the text after the first comma is decoded; with no comma, the whole string,
            // header included, goes to the decoder.
            val comma = data.indexOf(',')
            if (comma >= 0) {
                encoded = data.substring(comma + 1)
            }
        }
        return try {
            Pair(Base64.decode(encoded, Base64.DEFAULT), ext)
        } catch (_: Exception) {
            Pair(null, ext)
        }
    }

    /**
     * Takes the first viewer that applies: the bundled text reader for small readable files, an
     * external app for docx, the embeddable preview activity, and finally a share sheet. The
     * reader branch requires preview allowed, reader preferred, no location, an active host and
     * the WEB_MESSAGE_LISTENER feature.
     */
    fun presentDownloaded(
        destination: File,
        allowPreview: Boolean = true,
        location: MaterialLocation? = null,
        preferDocumentReader: Boolean = true
    ) {
        if (allowPreview && preferDocumentReader && location == null && activity.isInteractive()) {
            val extension = TextFileReader.readableExtension(destination.name)
            // csv files are capped at 512 KiB and other readable types at 4 MiB. For example, a
            // 600 KiB csv skips the reader, while a 600 KiB file of another readable type can use
            // it.
            val limit = if (extension == "csv") 512 * 1024 else 4 * 1024 * 1024
            if (extension != null && destination.length() <= limit &&
                WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")
            ) {
                val readerAvailable = try {
                    // Opening and closing the asset only checks that the reader page is bundled; a
                    // missing asset throws IOException and the reader is skipped.
                    activity.assets.open("web/editor/text-file-reader.html").use { }
                    true
                } catch (e: IOException) {
                    false
                }
                if (readerAvailable) {
                    // Both fallbacks re-enter this method, one with preview off entirely and one
                    // with the reader not preferred, so neither can reach the reader again.
                    activity.openPresentation(
                        destination, null, null,
                        { presentDownloaded(destination, false) },
                        { presentDownloaded(destination, preferDocumentReader = false) },
                        null
                    )
                    return
                }
            }
            // Within the reader branch, a docx that could not use the reader goes to an external
            // app; other types fall through.
            if (destination.extension.equals("docx", true)) {
                openExternalOfficeOriginal(destination, false)
                return
            }
        }
        // The second argument tells the check whether a line location was requested.
        if (allowPreview && DesktopFilePreviewActivity.isEmbeddablePreview(
                destination.name,
                location?.line != null
            )
        ) {
            val intent = Intent(activity, DesktopFilePreviewActivity::class.java)
                .putExtra("path", destination.path)
                .putExtra("location", location?.toJson()?.toString())
            activity.startActivity(intent)
            return
        }
        // Sharing cannot honour a location, so the offline-mode toast is shown first.
        if (location != null) {
            Toast.makeText(activity, R.string.offline_mode, Toast.LENGTH_LONG).show()
        }
        val mimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(destination.extension.lowercase(Locale.ROOT))
            ?: "application/octet-stream"
        AppUtils2.shareFile(activity.hostActivity, destination, mimeType, destination.name)
    }

    fun copyToDraft(file: File): File {
        val file8 = File(activity.cacheDir, "desktop-downloads")
        file8.mkdirs()
        // Each call gets its own new temp directory under cache/desktop-downloads, so
        // two copies of files with the same name never collide while the original file
        // name is kept.
        val file9 = Files.createTempDirectory(file8.toPath(), null).toFile()
        try {
            val file10 = File(file9, file.name)
            // On a failed copy the new temp directory is deleted before the exception
            // is rethrown, so no half-written directory is left behind; on success the
            // caller receives the copy and takes over its directory.
            file.copyTo(file10)
            return file10
        } catch (e7: Exception) {
            file9.deleteRecursively()
            throw e7
        }
    }

    /** Office 临时草稿附件只打开。 */
    fun presentDraftAttachment(file: File) {
        // doc and docx drafts go straight to AppUtils2.openFile with true, and a false result
        // shows the no-application warning.
        val extension = file.extension.lowercase(Locale.ROOT)
        if (extension == "doc" || extension == "docx") {
            if (!AppUtils2.openFile(activity.hostActivity, file.path, true)) {
                ToastUtils.showDefaultWarningToast(
                    activity.hostActivity,
                    activity.getString(R.string.file_no_application)
                )
            }
            return
        }
        if (WordPreviewFiles.previewNamePattern.matches(file.name)) {
            // When no external viewer exists, a dialog offers to open the file through openFile
            // with false. The dialog is shown only while the host and the workspace are still
            // active.
            openExternalOfficeOriginal(file, false) {
                if (activity.isInteractive() && activity.isWorkspaceActive()) {
                    val dialog = MessageDialog(activity.hostActivity, 14)
                    dialog.titleView.text = file.name
                    dialog.setMessage(R.dimen.text_size_message, activity.getString(R.string.file_no_application))
                    MessageDialog.addButton(dialog, -2, activity.getString(R.string.button_cancel), false, { dialog.dismiss() }, 12)
                    MessageDialog.addButton(dialog, -1, activity.getString(R.string.file_action_save), false, {
                        dialog.dismiss()
                        AppUtils2.openFile(activity.hostActivity, file.path, false)
                    }, 12)
                    dialog.show()
                }
            }
            return
        }
        // Every other draft skips previews; with allowPreview false, presentDownloaded ends in the
        // share sheet.
        presentDownloaded(file, false)
    }



    /*
     * Opens the original file behind a note's office attachment and decides how to show it: an in-app
     * Word preview, a workbook panel rendered by the desktop, a presentation preview, or an external
     * viewer. NativeBridge keeps a WebViewRegistry for embedded desktop panels, a WordPreviewFiles
     * store tied to the host activity, and a provider that yields a DesktopRemoteClient.
     * readOfficeOriginal first gets an upload, either from locally saved originals or by syncing from
     * the desktop on the IO dispatcher, and then branches on the file extension. After each slow step
     * it checks that the request and page are still current, and throws "page_closed" if they are not.
     * gatewayProvider is asked for the client only when a call passes a non-null
     * source.
     */




    /**
     * Returns the desktop device id only when a workbook is queued for inline hosting, and null on
     * every other path. A stale or closed page throws ServiceException("page_closed").
     */
    suspend fun readOfficeOriginal(
        desktop: String,
        binding: String,
        note: String?,
        source: NoteFileRef?,
        requestId: String?,
        location: OfficeProgressCallback?,
        inline: Boolean,
        isCurrent: suspend () -> Boolean
    ): String? {
        // The access flag is true when there is no requestId, or when there is one and the
        // activity can reach the desktop.
        val scope = officeOriginalScope(desktop, binding, requestId == null || boundDesktop().isNotEmpty())
        if (!isCurrent() || !!activity.isDestroyedOrFinishing) throw ServiceException("page_closed")
        // The client is only requested when there is a source, so notes without a source never
        // touch the gateway.
        val client = source?.let { gatewayProvider() }
        // Without a remote source or client, the file comes from the saved originals for this
        // note.
        val upload: NoteUpload = if (source == null || client == null) {
            CoroutineLauncher.withContext(Dispatchers.Default, OfficeOriginalSyncTask(officeOriginals, scope, note, null, { null }, { null }, { }, null))
        } else {
            val fetchFile = DesktopFileStep<CacheEntry?>(client, source, binding, null, 0)
            val fetchRevision = DesktopFileStep<FileMetadata?>(client, source, binding, null, 1)
            val checkFile = DesktopFileCheck(client, source, binding, null, 11)
            // The sync runs on the IO dispatcher with the file fetch, revision fetch and file
            // check steps built above.
            CoroutineLauncher.runIn(
                Dispatchers.IO,
                OfficeOriginalSyncTask(officeOriginals, scope, note, source, fetchFile, fetchRevision, checkFile, null)
            )
        }
        // Every .docx path ends by returning null, whether or not the preview was shown.
        if (StringUtils.equalsIgnoreCase(FileUtils.extensionOf(upload.file), "docx")) {
            val wordPreview: File? = if (!activity.isWordPreviewEnabled()) {
                null
            } else {
                try {
                    val previewStep = WordPreviewStep(source, client, binding, upload, isCurrent, null, 9)
                    CoroutineLauncher.runIn(
                        Dispatchers.IO,
                        WordPreviewBuildTask(upload, officeOriginals, previewStep, null)
                    )
                } catch (error: CancellationException) {
                    // Cancellation is rethrown so that coroutine cancellation is not treated as a
                    // preview failure and turned into the fallback.
                    throw error
                } catch (error: Exception) {
                    // Account or desktop access problems must reach the caller instead of falling back.
                    val fatalCodes = setOf(
                        "account_changed",
                        "desktop_changed",
                        "desktop_unbound",
                        "desktop_access_denied",
                        "permission_denied",
                        "remote_access_disabled"
                    )
                    // Errors that are not a ServiceException have a null code, which is never in
                    // the set, so they are logged and the reader falls back to the external
                    // viewer.
                    if ((error as? ServiceException)?.code in fatalCodes) throw error
                    Logger2.instance.w("Word preview unavailable: %s", error.toString())
                    null
                }
            }
            // Built from the desktop, binding and requestId as well as isCurrent, so the Word path
            // checks more than the isCurrent checks elsewhere.
            val stillCurrent: suspend () -> Boolean =
                ReaderStillCurrentCheck(this, desktop, binding, requestId, isCurrent, null, 0)
            if (!stillCurrent()) throw ServiceException("page_closed")
            val shown = if (wordPreview == null) {
                false
            } else {
                activity.openKnowledgeFile(
                    wordPreview, upload.file, requestId, location, stillCurrent, { presentOfficeDownload(upload) }
                )
            }
            // Reached when the preview is disabled, failed, or showWordPreview returned false.
            if (!shown) {
                if (!stillCurrent() || !!activity.isDestroyedOrFinishing) throw ServiceException("page_closed")
                openExternalOfficeOriginal(upload.file, location != null)
                // Tells the web side the reader closed, for example
                // {"requestId":"r1","action":"back"}.
                if (requestId != null) {
                    activity.sendNativeMessage(
                        "onOfficeReaderExit",
                        JSONObject().put("requestId", requestId).put("action", "back").toString()
                    )
                }
            }
            // fromSavedVersion means the desktop copy could not be synced, so the user is told the
            // file may be stale.
            if (upload.fromSavedVersion) {
                Toast.makeText(activity, R.string.html_remote_file_sync_failed, Toast.LENGTH_SHORT).show()
            }
            return null
        }
        // A workbook view is only asked for when a desktop source exists and the upload is a fresh
        // sync, not a saved version.
        if (StringUtils.equalsIgnoreCase(FileUtils.extensionOf(upload.file), "xlsx") && source != null && !upload.fromSavedVersion) {
            // Ask the desktop whether it can show the workbook itself.
            val workbook = try {
                // inspectLocalPath has 15 seconds to answer, and only an explicit workbookPreview
                // true counts as support.
                val data = gatewayProvider()?.invokeRemoteWeb(
                    source.deviceId,
                    "mainAPI.inspectLocalPath",
                    JSONArray().put(JSONObject().put("path", source.path)),
                    15_000L,
                    binding
                )?.optJSONObject("data")
                data != null && data.optBoolean("workbookPreview")
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Only the exception class name is logged, and any failure means no workbook view.
                Logger2.instance.w("Desktop workbook view unavailable: %s", error.javaClass.simpleName)
                false
            }
            if (!isCurrent()) throw ServiceException("page_closed")
            officeOriginalScope(desktop, binding, requestId == null || boundDesktop().isNotEmpty())
            if (workbook) {
                // With sheet "Q1" and range "A1:B2" the query becomes "sheet=Q1&range=A1%3AB2".
                // With no sheet there is no query, even if a range is set.
                val query = location?.sheet?.let {
                    Uri.Builder().appendQueryParameter("sheet", it)
                        .apply { location.range?.let { range -> appendQueryParameter("range", range) } }
                        .build().encodedQuery
                }
                val id = "workbook:${Uri.encode(source.path)}${query?.let { "#$it" }.orEmpty()}"
                // When hosted inline, the entry is parked in pendingWorkbook and the device id is
                // returned instead of opening the panel here.
                if (inline && note != null && requestId != null) {
                    val deviceId = source.deviceId
                    embedded.refreshScope()
                    if (TextChecks.isBlank(embedded.lastState)) throw ServiceException("desktop_unbound")
                    embedded.pendingWorkbook = HostEntry(requestId, deviceId, id)
                    return source.deviceId
                }
                embedded.openPage(
                    JSONObject().put("key", "workbook").put("deviceId", source.deviceId).put("view", "note")
                        .put("id", id).put("visible", true),
                    true
                )
                // If the request went stale while the panel was opening, the panel is closed so it
                // does not stay on a dead page.
                if (!isCurrent()) {
                    embedded.releaseEntry("workbook")
                    throw ServiceException("page_closed")
                }
                // Records the exit action and marks the reader state so the activity shows the
                // workbook as open.
                workbookExit = { exitOfficeReader(requestId); true }
                activity.sessionStateHolder.overlayShown = true
                activity.updateWebModal()
                return null
            }
        }
        // Always the presentation format, used only by the render task.
        val format = OfficeFormat.PRESENTATION
        // Only .pptx on a platform with office preview support goes through the preview.
        val supported = StringUtils.equalsIgnoreCase(FileUtils.extensionOf(upload.file), "pptx") &&
            PlatformSupport.isOfficePreviewSupported()
        val preview = if (!supported) {
            null
        } else {
            try {
                val hostStep = PresentationHostStep(this, null, 1)
                val exported = CoroutineLauncher.runIn(
                    Dispatchers.IO,
                    PresentationExportTask(upload, source, binding, gatewayProvider, hostStep, null, 9)
                )
                // A null export leaves preview null, and since supported is true, the check below
                // then throws.
                if (exported == null) {
                    null
                } else {
                    val prepared = CoroutineLauncher.runIn(
                        Dispatchers.IO,
                        PresentationRenderTask(this, format, null, 13)
                    )
                    PreviewResults.from(prepared, exported)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // The logged code is the ServiceException code when there is one, otherwise the
                // exception class name.
                val code = (error as? ServiceException)?.code ?: error.javaClass.simpleName
                Logger2.instance.w("Office preview unavailable format=%s error=%s", "pptx", code)
                null
            }
        }
        if (!isCurrent()) throw ServiceException("page_closed")
        officeOriginalScope(desktop, binding, requestId == null || boundDesktop().isNotEmpty())
        // A supported .pptx whose preview failed never falls back to the external viewer. It fails
        // with office_original_unavailable.
        if (supported && preview == null) throw ServiceException("office_original_unavailable")
        if (preview != null) {
            activity.openPresentation(
                upload.file, preview, requestId, { presentOfficeDownload(upload) }, OpenHandler(this, requestId, note), location
            )
        }
        else openExternalOfficeOriginal(upload.file, location != null)
        // For a saved version, the toast shows when a preview is displayed or when no location was
        // given. An external open with a location shows no toast.
        if (upload.fromSavedVersion && (preview != null || location == null)) {
            Toast.makeText(activity, R.string.html_remote_file_sync_failed, Toast.LENGTH_SHORT).show()
        }
        Logger2.instance.i("Office original opened from saved version: %s", upload.fromSavedVersion)
        return null
    }


    /*
     * Answers the web editor's bridge requests: recording results, capture menus, workspace card
     * notices, analytics, office reader exits and follow-up uploads, returning JSON strings built by
     * success and failed. Several handlers compare the desktop in the request with boundDesktop() and
     * check the active workspace, so a switch of desktop or account mid-request is answered with 401,
     * 403 or 409 instead of acting on stale state. Recording refreshes are deduplicated through the
     * shared recordingSequence and recordingRequests pair so that only the newest request per
     * recording answers. The follow-up upload re-checks isUploadFollowupActive after every suspension.
     */


    private fun presentOfficeDownload(result: OfficeReadResult) {
        presentDownloaded(result.file, false)
    }

    /**
     * The open flag is cleared and the chrome restored even when no requestId is given; only the
     * event to the page needs one.
     */
    private fun exitOfficeReader(requestId: String?) {
        activity.sessionStateHolder.overlayShown = false
        activity.updateWebModal()
        if (requestId != null) {
            activity.sendNativeMessage(
                "onOfficeReaderExit",
                JSONObject().put("requestId", requestId).put("action", "back").toString()
            )
        }
    }

    /**
     * The page is told about the failure only when it supplied both requestId and session;
     * otherwise the user sees a native popup instead.
     */
    private fun reportOfficeReadFailure(requestId: String?, session: String?) {
        if (requestId != null && session != null) {
            activity.sendNativeMessage(
                "onOfficeReaderExit",
                JSONObject().put("requestId", requestId).put("action", "failed").toString()
            )
        } else {
            ToastUtils.showToast(activity.hostActivity, null, activity.getString(R.string.note_open_failed))
        }
    }

    /**
     * A specific reason is reported only while the bridge is active and remoteAccount still equals
     * the current workspace; any other case becomes a 401 "Account changed" whatever the error
     * was.
     */
    fun remoteDesktopFailure(error: Exception): String {
        if (!activity.isDestroyedOrFinishing && remoteAccount == SecureStorage.getWorkspaceId()) {
            val reason = when (error) {
                is WebViewUnsupportedException -> "webview_unsupported"
                is DesktopException ->
                    if (error.errorCode == "remote_access_disabled") "desktop_unsupported" else error.errorCode
                else -> "remote_desktop_failed"
            }
            return failed(reason)
        }
        return failed("Account changed", 401)
    }

    fun requestRemoteRecordingResults(
        uploadId: String,
        callbackId: String,
        refresh: Boolean,
        account: String?,
        local: NoteItem?
    ) {
        // A missing local note counts as not synced, and snapshot is then null.
        val synced = local?.syncStatus == SyncStatus.Synced
        val snapshot = local?.let {
            JSONObject()
                .put(
                    "snapshot",
                    SnapshotMerger.merge(
                        FormatHelper.jsonObjectOf("note_id", it.noteId, "title", it.title).put("content", it.content),
                        synced
                    )
                )
                .put("updated_at", JSONObject.NULL)
        }
        // An unsynced local note answers at once with its own snapshot, with no account check and
        // no remote call.
        if (snapshot != null && !synced) return callback(callbackId, success(snapshot))
        // With no account, a synced local snapshot is still returned; only when there is none does
        // the call fail with 401.
        if (account == null) {
            return callback(callbackId, snapshot?.let(::success) ?: failed("Please bind your desktop first", 401))
        }
        // Without refresh the result comes from the recording cache (loadRecording), which also gets the
        // snapshot, and no token is taken, so it cannot be superseded.
        if (!refresh) {
            activity.lifecycleScope.launch {
                NoteImageUploadAction(this@NativeBridge).loadRecording(callbackId, account, uploadId, snapshot)
            }
            return
        }
        // Example: tokens 5 then 6 for "acc:u1" leave the map at 6; when token 5's result arrives,
        // remove("acc:u1", 5) is false and it is dropped, and token 6's result removes the entry
        // and answers.
        val key = "$account:$uploadId"
        val token = recordingSequence.incrementAndGet()
        recordingRequests[key] = token
        val chatHubService = chatHubService
        val onResult: (String) -> Unit = { result ->
            activity.lifecycleScope.launch {
                // Only the newest request for this recording may answer.
                if (!recordingRequests.remove(key, token)) return@launch
                callback(callbackId, result)
            }
        }
        // A connected local link is preferred and queried on the service's own scope; otherwise
        // the HTTP GET is used with uploadId encoded as a path segment.
        if (chatHubService.localLink.isConnected) {
            chatHubService.scope.launch { onResult(chatHubService.fetchLocalRecordingResults(uploadId)) }
            return
        }
        chatHubService.requestPath("/v1/mobile/recordings/" + Uri.encode(uploadId) + "/results", onResult)
    }

    private fun showCaptureMenu(data: JSONObject): String {
        val desktopId = data.optString("target_desktop_device_id").takeUnless { it.isBlank() }
        val folderId = data.optString("target_folder_id").takeUnless { it.isBlank() }
        // Fails when capture_action is present at all, or when a target desktop or folder is given
        // without a capture context.
        if (data.has("capture_action") || (desktopId != null || folderId != null) && !activity.hasCaptureContext()) {
            return failed("Invalid capture source")
        }
        // A blank bound desktop is treated as none, so the target falls back to null rather than
        // an empty id.
        val bound = boundDesktop().takeUnless { it.isBlank() }
        // An explicit desktop must equal the bound one, so a desktop switched since the page
        // rendered gets 409.
        if (desktopId != null && desktopId != bound) return failed("The selected desktop changed", 409)
        val accountId = SecureStorage.getWorkspaceId() ?: return failed("No active account", 403)
        val target = CaptureUploadTarget(accountId, desktopId ?: bound, folderId)
        val explicitDesktop = desktopId != null
        return onMain { mainActivity ->
            mainActivity.openCaptureMenu(
                target,
                explicitDesktop || !activity.hasCaptureContext(),
                explicitDesktop,
                if (explicitDesktop) activity else null
            )
        }
    }

    private fun showWorkspaceCardNotice(data: JSONObject): String {
        val source = activity.currentSource()
        val desktop = boundDesktop()
        FeatureFlags.refresh()
        val enabled = FeatureFlags.isWorkspaceEnabled()
        val text = data.optString("text")
        // getString throws JSONException when desktop_id is absent, unlike optString for text, so
        // that key must always be sent.
        val desktopId = data.getString("desktop_id")
        val failure = failed("Workspace is unavailable or the desktop changed", 400)
        // All five conditions must hold; the same 400 failure is returned whether a check fails or
        // the host declines to show the notice.
        if (source in WorkspaceCardSources.allowed && text.isNotEmpty() && enabled &&
            desktop.isNotEmpty() && desktopId == desktop
        ) {
            val key = data.getString("key")
            val host = activity.hostActivity as? MainActivity
            if (host != null && host.showWorkspaceCardNotice(text, key, desktopId)) {
                return success(JSONObject())
            }
        }
        return failure
    }

    /**
     * Wraps data in the code/status/data envelope; RemoteDesktopUtils.toJsonValue converts it first,
     * so maps, such as the empty map from the tracking handlers, can be passed.
     */
    fun success(data: Any): String =
        JSONObject().put("code", 200).put("status", "success").put("data", RemoteDesktopUtils.toJsonValue(data)).toString()

    suspend fun uploadFollowupOriginal(desktop: String, preview: Boolean): String {
        val workspaceId = account
        // Requires an active follow-up and a non-blank account given to this bridge; both fail
        // with the same 409.
        if (!activity.isUploadFollowupActive() || workspaceId.isNullOrBlank()) return failed("Upload follow-up unavailable", 409)

        val captureId = activity.extrasHolder?.getString("capture_id")
            ?: return failed("Upload follow-up unavailable", 409)
        val workspaceStore = activity.workspaceState
        val capture = workspaceStore.database().noteDao().getNoteById(captureId) ?: return failed("Phone original unavailable", 404)
        val file = withContext(Dispatchers.IO) { workspaceStore.cachedMediaFile(capture, captureId) }
            ?: return failed("Phone original unavailable", 404)
        // Checked again because the database read and file lookup suspended, and the follow-up may
        // have ended meanwhile.
        if (!activity.isUploadFollowupActive()) return failed("Upload follow-up unavailable", 409)

        // Without preview, a blank desktop only returns the file name; a desktop id uploads the
        // file there.
        if (!preview) return if (desktop.isBlank()) success(JSONObject().put("name", file.name)) else {
            if (desktop != boundDesktop()) return failed("Desktop changed", 409)
            val path = uploads.sendFile(
                file, file.name, "", desktop,
                expectedDesktop = desktop,
                originalTimes = capture.config?.fileTimes?.takeIf { capture.absolutePath.isNotBlank() }
            )
            // Re-checked after the upload suspends, so a path is returned only if the follow-up
            // and the bound desktop both survived it.
            if (activity.isUploadFollowupActive() && desktop == boundDesktop()) {
                success(JSONObject().put("name", file.name).put("path", path))
            } else failed("Upload follow-up unavailable", 409)
        }

        // Preview and a desktop target cannot be combined.
        if (desktop.isNotBlank()) return failed("Conflicting original actions")
        val draftSource = withContext(Dispatchers.IO) { copyToDraft(file) }
        return if (activity.isUploadFollowupActive()) {
            // If presenting fails, the draft copy is deleted before the exception is rethrown, so
            // no orphan copy is left.
            try { presentDraftAttachment(draftSource) } catch (fault: Exception) {
                withContext(Dispatchers.IO) { draftSource.delete() }
                throw fault
            }
            success(JSONObject().put("name", file.name))
        } else {
            // The follow-up ended during the copy, so the copy is discarded rather than attached.
            withContext(Dispatchers.IO) { draftSource.delete() }
            failed("Upload follow-up unavailable", 409)
        }
    }

    private fun trackPageView(data: JSONObject): String {
        val name = data.optString("page_name", "")
        if (name.isEmpty()) return failed("Missing page_name parameter")
        // An empty from_page is passed as a null referrer.
        val referrer = data.optString("from_page", "").takeIf { it.isNotEmpty() }
        // page_name, from_page and click_type are left out of the properties; the first two go as
        // separate arguments.
        Analytics.logPageView(data.toAnalyticsMap(setOf("page_name", "from_page", "click_type")), name, referrer)
        return success(emptyMap<String, Any>())
    }

    private fun trackClick(data: JSONObject): String {
        val clickType = data.optString("click_type", "")
        if (clickType.isEmpty()) return failed("Missing click_type parameter")
        Analytics.logClickEvent(clickType, data.toAnalyticsMap(setOf("click_type")))
        return success(emptyMap<String, Any>())
    }

    /**
     * Keys keep JSONObject iteration order; for example {"page_name":"home","n":1,"o":{"x":2}}
     * with page_name excluded gives {n=1, o="{\"x\":2}"}.
     */
    private fun JSONObject.toAnalyticsMap(excluded: Set<String>): Map<String, Any?> {
        val props = LinkedHashMap<String, Any?>()
        for (key in keys()) {
            if (key in excluded) continue
            props[key] = when (val value = opt(key)) {
                // JSONObject.NULL becomes a plain null, and nested objects and arrays become their
                // JSON text.
                null, JSONObject.NULL -> null
                is Boolean, is Number, is String -> value
                else -> value.toString()
            }
        }
        return props
    }

    /**
     * noteId, localPath and content each appear under two keys, and sub-note counts, lists and
     * restrictions are always empty or zero.
     */
    fun toJsMap(note: NoteItem): Map<String, Any?> = with(note) { mapOf(
        "noteId" to noteId,
        "processed" to processed,
        "localPath" to localPath,
        "category" to category.value,
        "source" to source.value,
        "title" to title,
        "createdAt" to createdAt,
        "updatedAt" to updatedAt,
        "originalResourceId" to noteId,
        "originalResourcePath" to localPath,
        "originalResourceType" to "Note",
        "summaryBtnVisible" to true,
        "parsedContent" to content,
        "summary" to summary,
        "isFavorited" to isFavorited,
        "favoriteAt" to favoriteAt,
        "content" to content,
        "isPinned" to isPinned,
        "subNoteTotalCount" to 0,
        "subNotes" to emptyList<Any>(),
        "mentionedSubNotes" to emptyList<Any>(),
        "restrictions" to emptyList<Any>()
    ) }

    /*
     * Turns JSON requests from the editor into native work and returns each result as a string built
     * by success or failed. viewOfficeOriginal reads and checks the request fields, then hands them to
     * readOfficeOriginal. waitForDownload polls DownloadManager every half second. boundDesktop reads
     * the chat hub state.
     */

    suspend fun viewOfficeOriginal(data: JSONObject): String {
        val desktopId = data.getString("desktop_id")
        // Falls back to desktop_id when bound_desktop_id is absent.
        val bound = data.optString("bound_desktop_id", desktopId)
        // A missing or empty note_id becomes null.
        val noteId = data.optString("note_id").ifEmpty { null }
        val requestId = data.getString("request_id")
        // The path is optional and source stays null without it; when a path is given, getString
        // throws if source_desktop_id is missing.
        val source = if (data.has("path")) {
            val path = data.getString("path")
            // URLs are not accepted as paths
            if (!OfficePaths.isLocalPath(path) || path.contains("://")) {
                throw DesktopException("no_original")
            }
            NoteFileRef(data.getString("source_desktop_id"), path)
        } else null
        val progress = unnamed.LocationParser.parseLocation(data, false)
        val inline = data.optBoolean("inline")
        // The trailing lambda gives readOfficeOriginal a check of isCurrentOfficeRequest for this
        // requestId.
        val deviceId = readOfficeOriginal(desktopId, bound, noteId, source, requestId, progress, inline) {
            activity.isOfficeOriginalRequested(requestId)
        }
        // The workbook entry appears only when a device id came back; otherwise the payload is an
        // empty object.
        return success(JSONObject().apply {
            if (deviceId != null) put("workbook", JSONObject().put("deviceId", deviceId))
        })
    }

    // Polls the download manager until the download finishes or fails, giving up after ten minutes
    suspend fun waitForDownload(manager: DownloadManager, downloadId: Long): String {
        // 600_000 ms is ten minutes, which at 500 ms per poll allows about 1200 queries.
        val deadline = System.currentTimeMillis() + 600_000L
        val query = DownloadManager.Query().setFilterById(downloadId)
        while (System.currentTimeMillis() < deadline) {
            // A null cursor is skipped and polling goes on, as if the download were still running.
            manager.query(query)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    when (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            return success(emptyMap<String, Any?>())
                        }
                        DownloadManager.STATUS_FAILED -> {
                            val reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                            return failed("Download failed: $reason")
                        }
                        // PENDING, RUNNING, PAUSED: keep polling
                    }
                } else {
                    // No record for this download id
                    return failed("Download not found", 404)
                }
            }
            // delay suspends rather than blocking the thread, so cancelling the coroutine ends the
            // loop here.
            delay(500L)
        }
        return failed("Download timeout", 408)
    }

    // Device id of the desktop bound in the chat hub state, or empty when none is bound
    fun boundDesktop(): String =
        chatHubService.bindingState().optJSONObject("desktop_binding")
            ?.takeUnless { it.isNull("desktop_device_id") }
            ?.optString("desktop_device_id").orEmpty()

    /*
     * Exposes one JavaScript-callable entry point that the web page uses to run native operations by
     * name, passing a JSON envelope that holds a callback stub and a data payload. Each call passes a
     * fixed series of gates before a when-dispatch picks a handler: the workspace must still be active
     * and match the account this bridge was built for, the remote desktop viewer allows only some
     * methods, the arguments must pass schema validation, and source-extra notes are read-only. A
     * handler either answers at once through syncReturn or cb.complete, or starts work and returns an
     * empty string. That work runs on the UI thread, the host's lifecycleScope, the injected
     * remoteScope or a chatHubService callback, and its result is later delivered against the stub.
     * Any exception becomes a 500 failure, returned inline when no stub was parsed and otherwise
     * pushed to the page's callback through the host.
     */

    @JavascriptInterface
    @Throws(JSONException::class)
    fun call(methodName: String, argsJson: String): String {
        // This check runs before the arguments are parsed, so no stub is known yet and the failure
        // can only come back as the synchronous return value.
        if (!activity.isWorkspaceActive()) {
            return failed("Account changed", 401)
        }
        // Declared outside the try so the catch block can tell whether a callback target exists;
        // if JSONObject(argsJson) itself throws, stub is still empty and the error is returned
        // inline.
        var stub = ""
        try {
            val outer = JSONObject(argsJson)
            // A missing "_dscbstub" key yields an empty stub, and the catch block treats that as a
            // caller waiting for a synchronous answer.
            stub = outer.optString("_dscbstub", "")

            // The capability probe is answered before "data" is required and before the account,
            // desktop and validation gates. A missing data object or name gives an empty name, and
            // the reply is {"data": true} or {"data": false} depending on ApiSchema.
            if (methodName == "_dsb.hasNativeMethod") {
                val name = outer.optJSONObject("data")?.optString("name").orEmpty()
                return JSONObject().put("data", ApiSchema.isKnownMethod(name)).toString()
            }

            // getJSONObject throws JSONException when "data" is missing or is not an object; since
            // the stub is already captured, the catch block reports that as a 500 through the
            // callback.
            val payload = outer.getJSONObject("data")
            // This callback serves only the branches that answer immediately; deferred branches
            // build their own SyncCallback with the same stub inside their coroutine or service
            // callback.
            val cb = SyncCallback(stub, activity::invokeJsCallback)
            // Besides re-checking that the workspace is active, this compares the account fixed at
            // construction with the stored workspace id. A bridge created for workspace "A"
            // therefore gets 401 once storage holds "B", and, unlike the first check, the failure
            // goes through cb because the stub is now known.
            if (remoteAccount != SecureStorage.getWorkspaceId() ||
                !activity.isWorkspaceActive()
            ) {
                return cb.complete(failed("Account changed", 401))
            }
            // On the remote desktop viewer page, only methods that RemoteDesktopUtils.isSupportedBridgeMethod accepts for
            // this payload get through; everything else fails with 403 before argument validation
            // runs.
            if (
                activity.isRemoteDesktopPage &&
                !RemoteDesktopUtils.isSupportedBridgeMethod(methodName, payload)
            ) {
                return syncReturn(cb, failed("Not available in the remote desktop viewer", 403))
            }
            // A non-null result is a validation message and becomes a failure with the default
            // code; null lets the call continue to the read-only check and the dispatch.
            ApiSchema.validateArguments(methodName, payload)?.let {
                return syncReturn(cb, failed(it))
            }
            // When the host has a source extra, the write operations listed here are refused with
            // 403 while reads still dispatch normally. The names must match the mutating branches
            // of the when below, so a new write method has to be added here as well.
            if (
                activity.hasSourceExtra() &&
                methodName in setOf(
                    "onSaveNote",
                    "onDelete",
                    "onChangeFavorited",
                    "onChangeProcessed",
                    "uploadImage",
                    "onCreateNote",
                    "addNoteToCollection",
                    "removeNoteFromCollection",
                    "addInlink",
                    "deleteInlink",
                    "addSublink",
                    "deleteSublink"
                )
            ) {
                return syncReturn(cb, failed("Remote recording notes are read-only", 403))
            }

            // The value of each branch is the string handed back to JavaScript: the syncReturn
            // result for immediate answers, or "" when the answer will arrive later addressed by
            // the stub.
            return when (methodName) {
                "_dsb.dsinit" -> ""
                // Auth
                "openAuthSession" -> {
                    // getString throws when "url" is missing, which the catch block turns into a
                    // 500 sent through the stub.
                    asyncOpenAuthSession(payload.getString("url"), stub); ""
                }
                "closeAuthSession" -> {
                    // The dismissal runs on the UI thread and receives the stub, so the reply
                    // comes from that dismissal rather than from this branch.
                    activity.runOnUi { activity.dismissAuthSession(stub) }; ""
                }
                // User
                "getUserInfo" -> {
                    // Work launched in lifecycleScope is cancelled when the host's lifecycle is
                    // destroyed, so in that case this reply is never completed.
                    activity.lifecycleScope.launch {
                        SyncCallback(stub, activity::invokeJsCallback)
                            .complete(activity.getUserInfo())
                    }
                    ""
                }
                // App language
                "setAppLanguage" -> {
                    activity.runOnUi { callLanguageSettings(payload, stub) }; ""
                }
                "getAppLanguage" -> {
                    // Built and returned within the same call, so no stub-addressed reply follows.
                    syncReturn(cb, success(AppLocale.settingsJson(activity)))
                }
                "onOpenInAppBrowser" -> {
                    val requestedUrl = payload.optString("url")
                    // optString gives an empty string when "url" is absent, and that goes through
                    // the same sanitizing. A null result from sanitizeHttpUrl means the URL was
                    // rejected and produces the "Invalid web URL" failure.
                    val url = sanitizeHttpUrl(requestedUrl)
                    if (url == null) {
                        syncReturn(
                            cb,
                            failed("Invalid web URL")
                        )
                    } else {
                        // The page opens on the UI thread with the spinner off, and the stub goes
                        // along so the opening step can answer the caller.
                        activity.runOnUi { callOpenWebView(url, stub) }
                        ""
                    }
                }
                // Navigation
                "onOpenLink" -> syncReturn(cb, onOpenLink(payload))
                "onNavigate" -> syncReturn(cb, onNavigate(payload))
                "showUserActionMenu" -> {
                    // The menu needs the UI thread, and the stub is passed so the menu handler can
                    // reply once the user acts.
                    activity.runOnUi { callAccountMenu(stub, payload) }; ""
                }
                "trackClick" -> syncReturn(cb, trackClick(payload))
                "trackPageView" -> syncReturn(cb, trackPageView(payload))
                // Notes
                "getNotes" -> {
                    // Note, link, collection and file operations all hand the payload and stub to
                    // helpers that reply later, so every one of these branches returns an empty
                    // string at once.
                    asyncGetNotes(payload, stub); ""
                }
                "getNoteDetail" -> {
                    asyncGetNoteDetail(payload, stub); ""
                }
                "onSaveNote" -> {
                    asyncSaveNote(payload, stub); ""
                }
                "onDelete" -> {
                    asyncDelete(payload, stub); ""
                }
                "onChangeFavorited" -> {
                    asyncChangeFavorited(payload, stub); ""
                }
                "onChangeProcessed" -> {
                    asyncChangeProcessed(payload, stub); ""
                }
                "onSummarize" -> {
                    asyncSummarize(payload, stub); ""
                }
                "onCreateNote" -> {
                    asyncCreateNote(payload, stub); ""
                }
                "getCurrentNoteId" -> syncReturn(cb, success(getActiveNoteId()))
                // Inlinks/Sublinks
                "getInlinks" -> {
                    asyncGetInlinks(payload, stub); ""
                }
                "getSublinks" -> {
                    asyncGetSublinks(payload, stub); ""
                }
                "addInlink" -> {
                    asyncAddInlink(payload, stub); ""
                }
                "deleteInlink" -> {
                    asyncDeleteInlink(payload, stub); ""
                }
                "addSublink" -> {
                    asyncAddSublink(payload, stub); ""
                }
                "deleteSublink" -> {
                    asyncDeleteSublink(payload, stub); ""
                }
                // Collections
                "getCollections" -> {
                    asyncGetCollections(payload, stub); ""
                }
                "getAddedCollections" -> {
                    asyncGetAddedCollections(payload, stub); ""
                }
                "addNoteToCollection" -> {
                    asyncAddNoteToCollection(payload, stub); ""
                }
                "removeNoteFromCollection" -> {
                    asyncRemoveNoteFromCollection(payload, stub); ""
                }
                // Image/File
                "getMDImageURL" -> {
                    asyncGetMDImageURL(payload, stub); ""
                }
                "downloadFile" -> {
                    asyncDownloadFile(payload, stub); ""
                }
                "previewFile" -> {
                    asyncPreviewFile(payload, stub); ""
                }
                "uploadImage" -> {
                    asyncUploadImage(payload, stub); ""
                }
                // Keyboard
                "getKeyboardStatus" -> {
                    // Only the stub is passed, because the keyboard status needs no arguments from
                    // the payload.
                    asyncGetKeyboardStatus(stub); ""
                }
                "getRemoteAccessDesktops" -> {
                    // Remote desktop and upload calls launch in the injected remoteScope instead
                    // of lifecycleScope, so their lifetime belongs to whoever supplied that scope
                    // and not to the host's lifecycle.
                    remoteScope.launch {
                        SyncCallback(stub, activity::invokeJsCallback)
                            .complete(activity.getRemoteAccessDesktops(payload))
                    }
                    ""
                }
                "getCachedRecordingResults" -> {
                    // Both recording-result methods share one helper, and the refresh flag is the
                    // only difference between them.
                    asyncRecordingResults(payload, stub, refresh = false); ""
                }
                "refreshRecordingResults" -> {
                    asyncRecordingResults(payload, stub, refresh = true); ""
                }
                "recordingAudio" -> {
                    activity.lifecycleScope.launch { BridgeActionCoroutine(this@NativeBridge).runRecordingAction(stub, payload) }
                    ""
                }
                "desktopRequest" -> {
                    remoteScope.launch {
                        SyncCallback(stub, activity::invokeJsCallback)
                            .complete(activity.desktopRequest(payload))
                    }
                    ""
                }
                "desktopAudio" -> {
                    remoteScope.launch { DesktopSessionAction(this@NativeBridge, stub, payload).performAction() }
                    ""
                }
                "closeRemoteDesktop" -> {
                    remoteScope.launch { DesktopSessionAction(this@NativeBridge, stub, payload).closeSession() }
                    ""
                }
                "onWebContentReady" -> syncReturn(cb, onWebContentReady())
                "openChatArtifact" -> {
                    activity.runOnUi { activity.openChatArtifact(payload) }
                    // The artifact is only queued for the UI thread, so this success reply is sent
                    // before the artifact actually opens.
                    syncReturn(cb, success(Unit))
                }
                "chatHubUploadAttachment" -> {
                    asyncChatHubUploadAttachment(payload, stub); ""
                }
                "chatHubDeleteSession" -> {
                    asyncChatHubDeleteSession(payload, stub); ""
                }
                "chatHubDeleteMessage" -> {
                    asyncChatHubDeleteMessage(payload, stub); ""
                }
                "chatHubUpdateSession" -> {
                    asyncChatHubUpdateSession(payload, stub); ""
                }
                "chatHubCancelRequest" -> {
                    asyncChatHubCancelRequest(payload, stub); ""
                }
                // Remote web view and desktop upload calls, dispatched by method name
                "openKnowledgeDetail", "setRemoteWebView",
                "beginDesktopUpload", "appendDesktopUpload", "finishDesktopUpload",
                "scrollRemoteWebViewToTop", "removeRemoteWebView",
                "cancelDesktopUpload" -> {
                    // These method names share one handler, so methodName is forwarded to let
                    // that handler tell them apart.
                    remoteScope.launch { handleRemoteDesktopAction(methodName, payload, stub) }
                    ""
                }
                "openUploadFollowupWorkspace", "retryUploadFollowup" -> {
                    remoteScope.launch { handleUploadFollowupAction(methodName, payload, stub) }
                    ""
                }
                "viewOfficeOriginal", "listCachedOfficeOriginals" -> {
                    remoteScope.launch { handleOfficeOriginalAction(methodName, payload, stub) }
                    ""
                }
                "uploadFollowupOriginal" -> {
                    remoteScope.launch {
                        val result: String = try {
                            uploadFollowupOriginal(
                                payload.optString("desktop_id"),
                                payload.optBoolean("preview")
                            )
                        } catch (ex: CancellationException) {
                            throw ex
                        } catch (ex: Exception) {
                            Logger.tree.w(ex, "Could not transfer upload queue original")
                            // On failure the reply is a 503 failure string instead of an exception, so the
                            // callback still fires.
                            failed("Upload follow-up attachment unavailable", 503)
                        }
                        callback(stub, result)
                    }
                    ""
                }
                "getMobileUploadQueueSummary" -> {
                    activity.lifecycleScope.launch {
                        SyncCallback(stub, activity::invokeJsCallback)
                            .complete(activity.mobileUploadQueueSummary())
                    }
                    ""
                }
                "workspaceCardLayout" -> {
                    // The layout is null when the key is absent, which marks a read; any present
                    // value is treated as a request to set it.
                    val layout = if (payload.has("layout")) payload.getString("layout") else null
                    // Settings allows both reads and writes, while workspace allows only reads.
                    // For example, "workspace" with layout "rows" fails with 403, "settings" with
                    // "rows" continues, and "workspace" with no layout continues.
                    if (activity.pageName != "settings" &&
                        (activity.pageName != "workspace" || layout != null)
                    ) {
                        return syncReturn(cb, failed("Card layout is unavailable here", 403))
                    }
                    // Only "rows" and "compact" are accepted, so a value such as "grid" fails as
                    // invalid before anything is launched.
                    if (layout != null && layout != "rows" && layout != "compact") {
                        return syncReturn(cb, failed("Invalid card layout"))
                    }
                    activity.lifecycleScope.launch {
                        SyncCallback(stub, activity::invokeJsCallback)
                            .complete(activity.workspaceCardLayout(layout))
                    }
                    ""
                }
                "setModalPresentation" -> {
                    activity.runOnUi { applyPresentedState(payload) }
                    // The empty success object is returned at once, before the UI thread has
                    // applied the presentation.
                    syncReturn(cb, success(JSONObject()))
                }
                "chatHubLogLifecycle" -> {
                    // The payload is only validated here: a message from its schema check becomes
                    // a failure, and otherwise an empty success object is returned with no further
                    // action.
                    ApiSchema.validateArguments("chatHubLogLifecycle", payload)?.let {
                        return syncReturn(cb, failed(it))
                    }
                    syncReturn(
                        cb,
                        success(JSONObject())
                    )
                }
                // Remote desktop
                "listRemoteDesktopDevices" -> {
                    asyncRemoteDesktopDevices(stub); ""
                }
                "connectRemoteDesktop" -> {
                    // deviceId is required, so a missing key throws and reaches the catch block as
                    // a 500 sent through the stub.
                    val deviceId = payload.getString("deviceId")
                    asyncConnectRemoteDesktop(deviceId, stub); ""
                }
                "openRemoteDesktop" -> {
                    val deviceId = payload.getString("deviceId")
                    asyncOpenRemoteDesktop(deviceId, stub); ""
                }
                "downloadDesktopFile" -> {
                    asyncDownloadDesktopFile(payload, stub); ""
                }
                "wechatForwardingSettings" -> {
                    val requestedDeviceId = payload.optString("deviceId")
                    // has() keeps an absent key as null and separate from a present empty string;
                    // optString alone would turn both into "".
                    val deviceId = if (payload.has("deviceId")) requestedDeviceId else null
                    activity.lifecycleScope.launch { BridgeActionCoroutine(this@NativeBridge).loadWechatDesktops(stub, deviceId) }
                    ""
                }
                // Chat Hub
                "searchLibrary" -> {
                    // The library index is loaded asynchronously, and the reply is built inside
                    // the callback from a search of that index with the payload.
                    chatHubService.loadLibraryIndex { index ->
                        SyncCallback(stub, activity::invokeJsCallback)
                            .complete(index.search(payload))
                    }
                    ""
                }
                "readLibrary" -> {
                    chatHubService.readLibraryItem(payload) { response ->
                        SyncCallback(stub, activity::invokeJsCallback).complete(response)
                    }
                    ""
                }
                "chatHubResolveArtifactSource" -> {
                    chatHubService.resolveArtifactSource(payload) { response ->
                        SyncCallback(stub, activity::invokeJsCallback).complete(response)
                    }
                    ""
                }
                "chatHubGetCachedArtifactSource" -> syncReturn(cb, chatHubService.cachedArtifact(payload))
                "getCachedLibrarySource" -> syncReturn(cb, chatHubService.cachedLibraryItem(payload))
                "chatHubConnect" -> {
                    // Connecting takes only the stub, and the reply comes from the helper once the
                    // connection attempt finishes.
                    asyncChatHubConnect(stub); ""
                }
                "chatHubSendMessage" -> {
                    asyncChatHubSendMessage(payload, stub); ""
                }
                "chatHubResumeSession" -> {
                    chatHubService.resumeSession(payload) { response ->
                        SyncCallback(stub, activity::invokeJsCallback).complete(response)
                    }
                    ""
                }
                "chatHubDisconnect" -> syncReturn(cb, chatHubDisconnect())
                "chatHubGetStatus" -> syncReturn(cb, chatHubGetStatus())
                "chatHubGetBufferedEvents" -> syncReturn(cb, chatHubGetBufferedEvents())
                "chatHubGetActiveModels" -> {
                    // The models, binding and devices lookups need no payload and reply through
                    // the stub when their helpers complete.
                    asyncChatHubGetActiveModels(stub); ""
                }
                "chatHubGetDesktopBinding" -> {
                    asyncChatHubGetDesktopBinding(stub); ""
                }
                "chatHubSetDesktopBinding" -> {
                    asyncChatHubSetDesktopBinding(payload, stub); ""
                }
                "chatHubGetMessages" -> {
                    asyncChatHubGetMessages(payload, stub); ""
                }
                "chatHubGetSessions" -> {
                    asyncChatHubGetSessions(payload, stub); ""
                }
                "chatHubGetSession" -> {
                    asyncChatHubGetSession(payload, stub); ""
                }
                "chatHubResolveCitationSource" -> {
                    asyncChatHubResolveCitationSource(payload, stub); ""
                }
                "chatHubGetAttachmentDownloadUrl" -> {
                    asyncChatHubGetAttachmentDownloadUrl(payload, stub); ""
                }
                "chatHubOpenAttachment" -> {
                    asyncOpenHubAttachment(payload, stub); ""
                }
                "chatHubGetDevices" -> {
                    asyncChatHubGetDevices(stub); ""
                }
                "showWorkspaceCardNotice" -> {
                    // Both page actions run on the UI thread and take the stub, so their replies
                    // come from the UI handlers.
                    activity.runOnUi { callWorkspaceCardNotice(stub, payload) }; ""
                }
                "openDesktopFilePage" -> {
                    activity.runOnUi { callOpenDesktopFile(stub, payload) }; ""
                }
                else -> syncReturn(cb, failed("Unknown method: $methodName"))
            }
        } catch (e: Exception) {
            // The stub is whatever was parsed before the failure, so it is empty if argsJson could
            // not be parsed or had no "_dscbstub".
            val errorStub = stub
            val responder = activity::invokeJsCallback
            // A null exception message falls back to "Internal error", and the failure always
            // carries code 500 whichever step threw.
            val errorResponse = failed(e.message ?: "Internal error", 500)
            // Without a callback stub the error goes back as the synchronous result
            return if (errorStub.isEmpty()) {
                // Wrapped in the same {"data": ...} shape as the capability probe, so a
                // synchronous caller reads errors the same way as results.
                JSONObject().put("data", errorResponse).toString()
            } else {
                // With a stub, the error is delivered through the callback and "" is returned, the
                // same pattern the deferred branches use.
                responder.invoke(errorStub, errorResponse, true)
                ""
            }
        }
    }


    /*
     * Bridges the note editor's web page to native remote-desktop, hosted workbook, upload and audio
     * state. Opening a file takes one of three routes. It may load a hosted page directly, or it
     * launches a download coroutine or an office-link coroutine, both on remoteScope. openDesktopFile
     * and downloadDesktopFile hand requests to each other. destroy tears down every held resource in a
     * fixed sequence.
     */












    fun closeDesktopSessions() {
        desktopSessionsOrNull?.cancelAll()
        enterpriseViewerId = null
        activity.updateRemoteViewerScripts(null)
    }

    fun closeHostedWorkbook(): Boolean {
        val close = workbookExit ?: return false
        workbookExit = null
        embedded.releaseEntry("workbook")
        close.invoke()
        return true
    }

    fun desktopAccountChanged() {
        if (activity.isWorkspaceActive()) return
        val sessions = desktopSessionsOrNull
        // Credentials are cleared only when a non-empty one was stored and the provider now
        // returns a different value; an empty stored credential is never compared.
        if (sessions != null && sessions.lastCredential.isNotEmpty() && sessions.credentialProvider.invoke() != sessions.lastCredential) {
            sessions.clearCredentials()
        }
        activity.sendNativeMessage("onUserStatusChange", "{}")
    }

    fun desktopViewerResumed() {
        // Runs the account check first, then sends the resume event only while the workspace is
        // active; a missing device extra becomes an empty string.
        desktopAccountChanged()
        if (!activity.isWorkspaceActive()) return
        val deviceId = activity.intent.getStringExtra("desktop_device_id")
        activity.sendNativeMessage("onRemoteDesktopEvent", FormatHelper.jsonObjectOf("type", "resume", "id", "").put("deviceId", deviceId.orEmpty()).toString())
    }

    fun destroy() {
        wechatSettings?.let { state ->
            state.disposed = true
            state.generation++
        }
        wechatSettings = null
        if (!activity.isRemoteDesktopPage) activity.activity.application.unregisterComponentCallbacks(memoryCallbacks)
        // A pending hub request is completed as cancelled only when this bridge owns it, leaving
        // other owners' requests untouched.
        val request = BridgeRequests.current
        if (request != null && request.bridge === this) request.complete(JSONObject().put("status", "cancelled"))
        embedded.clearAll()
        // Copy the keys first, since cancelling removes entries from the map.
        for (key in CollectionUtils.toSnapshotList(uploads.uploads.keys)) uploads.removeUpload(key)
        desktopAudio.closed = true
        desktopAudio.resetState()
        remoteScope.coroutineContext[Job]?.cancel(null)
        desktopSessionsOrNull?.let { running ->
            running.cancelAll()
            running.exceptionHandler.cancel(null)
        }
        // Remote desktop pages skip detaching and the chat hub dispatch, under the same condition
        // that skips unregistering the memory callbacks.
        if (!activity.isRemoteDesktopPage) {
            remoteAccess.detach(this)
            val chatHub = chatHubService
            // ActionDispatcher2 kind 2: this bridge leaves the hub's status listeners.
            chatHub.runOnMain {
                val listenerRegistry = chatHub.statusListeners
                listenerRegistry.listeners.remove(this)
            }
        }
    }

    fun downloadDesktopFile(device: String, path: String, location: PathRange?, offer: Boolean, sourceVisible: () -> Boolean) {
        // A .docx path goes to openDesktopFile with hosted pages disallowed, so it takes either
        // the office-link route or the download route there.
        if (StringUtils.endsWith(path, ".docx", ignoreCase = true)) {
            openDesktopFile(device, path, location, false, sourceVisible)
            return
        }
        CoroutineLauncher.launch(remoteScope, null, null, DownloadFileCoroutine(this, path, offer, device, sourceVisible, location, null), 3)
    }

    @get:JavascriptInterface
    val currentNoteId: String
        get() {
            // On an inactive workspace the getter returns a failure payload with code 401 instead
            // of a note id.
            if (!activity.isWorkspaceActive()) return failed("Account changed", 401)
            return success(Collections.singletonMap("noteId", getActiveNoteId()))
        }

    fun openDesktopFile(device: String, path: String, location: PathRange?, allowHostedFilePage: Boolean, sourceVisible: () -> Boolean) {
        // Returns without doing anything when the source is no longer visible, so a closed source
        // never starts an open or a download.
        if (!sourceVisible.invoke()) {
            return
        }
        if (!TlsPinning.hasDocumentExtension(path)) {
            // A hosted page is used only when allowed, with no target line, a non-PDF path and no
            // local file; for example "report.pdf" fails the PDF check and is downloaded with the
            // offer flag set.
            if (allowHostedFilePage && location?.line == null && !StringUtils.endsWith(path, ".pdf", ignoreCase = true)) {
                if (LocalFiles.resolve(path) == null) {
                    try {
                        val noteId = device
                        val uri = FileUrls.toFileUrl(path)
                        NoteEditorActivity.openHostedPage(activity, noteId, "note", uri)
                    } catch (_: Exception) {
                        ToastUtils.showErrorToast(activity.activity, activity.getString(R.string.note_open_failed))
                    }
                    return
                }
            }
            downloadDesktopFile(device, path, location, true, sourceVisible)
            return
        }
        if (openingOfficeLink) {
            return
        }
        openingOfficeLink = true
        remoteScope.launch { BridgeActionCoroutine(this@NativeBridge).openOfficeLink(device, path, location, sourceVisible) }
    }

    fun pause() {
        // Clears pendingPlay before pausing; the player may be null, in which case only the flag
        // changes.
        desktopAudio.pendingPlay = false
        desktopAudio.player?.pause()
    }

    fun pauseEnterpriseViewer() {
        val id = enterpriseViewerId
        closeDesktopSessions()
        if (id != null) desktopViewerEnded(id, "remote_connection_closed")
    }

    fun setVisible(visible: Boolean) {
        embedded.visible = visible
        // Every embedded view is refreshed after the visibility flag changes, so each one sees the
        // new value.
        for (session in embedded.sessions.values) embedded.applyVisibility(session)
        val chatHub = chatHubService
        chatHub.runOnMain(DeferredTask(0, chatHub, this, visible))
    }

    fun showHostedPage(device: String, view: String, id: String) {
        CoroutineLauncher.launch(remoteScope, null, null, HostedPageShellCoroutine(this, device, view, id, null, 12), 3)
    }

    fun updateHostedWorkbookInsets() {
        // Only the workbook view is refreshed; when no workbook is embedded this does nothing.
        embedded.sessions["workbook"]?.let(embedded::updateLayout)
    }
}
