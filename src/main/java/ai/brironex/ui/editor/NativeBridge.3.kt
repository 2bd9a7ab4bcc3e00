/*
 * Answers calls from a web page shown by a BridgeHost: each handler works out a JSON string reply
 * and hands it to callback, which passes it to the host's executeCallback under the caller's
 * callback id. Replies are built with success or failed, whose status and code the page reads. The
 * bridge holds state that later calls rely on: a lazily fetched chat hub service, the cached
 * desktop session manager, and the id of the open enterprise viewer. desktopSessions is built on
 * first use and links desktopViewerEnded to it, so the page hears about every viewer that closes.
 */
package ai.brironex.ui.editor

import ai.brironex.BrironexApp
import ai.brironex.data.sync.CaptureUploadSummary
import ai.brironex.data.sync.NoteSyncService
import ai.brironex.ui.web.WebViewActivity
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import unnamed.AccountSession
import unnamed.AppLanguages
import unnamed.AppLocale
import unnamed.BridgeHost
import unnamed.BridgeRequests
import unnamed.ChatHubService
import unnamed.DesktopSessions
import unnamed.EnterpriseAuth
import unnamed.EnterpriseDesktopApi
import unnamed.JsonBuilders
import unnamed.JsonValues
import unnamed.OfficeOriginalStore
import unnamed.RemoteAccessException
import unnamed.SyncCall

/**
 * remoteAccount is the account the bridge was opened for; callRemoteAccountCheck refuses to answer
 * once the signed-in account differs from it.
 */
class NativeBridge(
    val activity: BridgeHost,
    val remoteAccount: String,
    private val remoteScope: CoroutineScope,
    private val officeOriginals: OfficeOriginalStore,
) {
    /**
     * Fetched the first time a chat hub handler runs, then reused by every later call.
     */
    private val chatHubService by lazy {
        ChatHubService.getInstance(activity.applicationContext)
    }
    /**
     * Filled by the desktopSessions getter; setting it back to null makes the next access build a
     * new manager.
     */
    var desktopSessionsOrNull: DesktopSessions? = null
    /**
     * Cleared by desktopViewerEnded only when the ending viewer has this id.
     */
    var enterpriseViewerId: String? = null

    /**
     * Replies with an empty success object when the host shows the menu, otherwise with a 503
     * failure.
     */
    private fun callAccountMenu(callbackId: String, data: JSONObject) {
        callback(
            callbackId,
            if (activity.showAccountMenu(data)) success(JSONObject()) else failed("Account menu unavailable", 503),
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
        if (activity.currentRoute() == "settings" && !activity.hostActivity.isFinishing) {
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
                activity.recreateForLanguage()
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
        if (remoteAccount == AccountSession.currentAccount() && activity.isAlive()) {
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
                val userId = AccountSession.currentUserId()
                // Fresh flag and holder for each request, shared only with this one search call.
                val finished = AtomicBoolean(false)
                val pendingRequest = AtomicReference<Any?>()
                // The search runs as work queued on the chat hub, and its result reaches the page
                // through callback whenever it finishes.
                chatHubService.enqueue {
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
    private fun callOpenNoteEditor(data: JSONObject) {
        val intent = Intent(activity, NoteEditorActivity::class.java)
        intent.putExtra("extra_entry_route", "editor")
        intent.putExtra("extra_artifact", data.toString())
        NoteEditorActivity.launch(activity, intent)
    }

    private fun callForwardString(callbackId: String, result: String) {
        callback(callbackId, result)
    }

    /**
     * Runs on the caller's thread and returns its result directly instead of through callback.
     */
    private fun callSyncReturn(syncCall: SyncCall, payload: String): String = syncCall.run(payload)

    /**
     * Replies for an empty id or a host that is no longer alive are dropped silently; the rest go
     * to executeCallback with its flag set to true.
     */
    fun callback(callbackId: String, result: String) {
        if (callbackId.isEmpty()) {
            return
        }
        if (!activity.isAlive()) {
            return
        }
        val executeCallback: (String, String, Boolean) -> Unit = activity::executeCallback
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
        val services = activity.services
        return NoteSyncService.getInstance(services.config, services.database().noteSyncDao(), services.syncScope)
    }

    private fun chatHubDisconnect(): String {
        val chatHubService = chatHubService
        // The disconnect is only posted, so success is returned before it has run.
        chatHubService.post { chatHubService.disconnect(this, false) }
        return success(emptyMap<String, Any>())
    }

    private fun chatHubGetBufferedEvents(): String {
        val chatHubService = chatHubService
        val buffer = chatHubService.eventBuffer
        // Pruning and reading happen under the buffer's lock, so the sessions cannot change in
        // between.
        val events = synchronized(buffer) {
            val now = buffer.clock()
            val iterator = buffer.sessions.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                // Sessions idle longer than the retention window are dropped.
                if (now - entry.value.updatedAt > buffer.retentionMillis) {
                    iterator.remove()
                }
            }
            // Events from all sessions are merged and ordered by sequence alone, so events from
            // different sessions interleave.
            buffer.sessions.values
                .flatMap { it.events }
                .sortedBy { it.sequence }
                .map { JSONObject(it.payload) }
        }
        return ChatHubService.respond(JSONArray(events))
    }

    private fun chatHubGetStatus(): String {
        val chatHubService = chatHubService
        // A live connection's own status wins; the fields below are used only when there is none.
        chatHubService.activeConnection?.let { return it.statusJson() }
        val status = JSONObject()
            .put("status", chatHubService.status)
            .put("user_id", AccountSession.currentUserId() ?: "")
            .put("remote_access", BrironexApp.instance.remoteAccess.connectionState.describe())
        chatHubService.endpoints.current?.let { status.put("endpoint", it.url) }
        // Diagnostic keys are copied last, so one with the same name replaces the value set above.
        val diagnostics = chatHubService.diagnostics.snapshot(chatHubService.socket == null)
        for (key in diagnostics.keys()) {
            status.put(key, diagnostics.get(key))
        }
        return ChatHubService.respond(status)
    }

    /**
     * Gives two lowercase hex digits, e.g. 10 gives "0a" and -1 gives "ff".
     */
    private fun formatHexByte(byte: Byte): CharSequence = "%02x".format(byte)

    fun desktopViewerEnded(id: String, code: String?) {
        if (enterpriseViewerId == id) {
            enterpriseViewerId = null
            activity.setEnterpriseViewer(null)
        }
        // Sent for every ending viewer, whether or not it was the enterprise one.
        activity.dispatchEvent(
            "onRemoteDesktopEvent",
            JsonBuilders.ofStrings("type", "closed", "id", id)
                .put("deviceId", activity.launchIntent.getStringExtra("desktop_device_id") ?: "")
                .put("error_code", code)
                .toString(),
        )
    }

    /**
     * Without a code the failure is a 400; data is always an empty object.
     */
    fun failed(message: String, code: Int = 400): String {
        val response = JsonBuilders.ofCodeAndStatus("code", code, "status", "failed")
            .put("data", JsonValues.wrap(emptyMap<String, Any>()))
        response.put("message", message)
        return response.toString()
    }

    private fun getActiveNoteId() = activity.currentNoteId()

    val desktopSessions: DesktopSessions
        get() {
            // Built once and cached below; later reads return the same manager.
            val existing = desktopSessionsOrNull
            if (existing != null) {
                return existing
            }
            val remoteAccess = remoteAccess
            val enterprise = activity.services.config.edition.isEnterprise
            val telemetry = remoteAccess.telemetry
            val transport = remoteAccess.transport
            val sessions = if (enterprise) {
                // Throws before anything is cached, so the next access tries again.
                val session = EnterpriseAuth.instance.currentSession()
                    ?: throw RemoteAccessException("authentication_failed")
                val api = EnterpriseDesktopApi(session)
                // The enterprise variant has a no-op stream opener and no relay refresh, unlike
                // the relay-based variant below.
                DesktopSessions(
                    transport,
                    Dispatchers.Main.immediate,
                    { api.listDesktops() },
                    { api.fetchDesktop(it) },
                    { remoteAccess.connectEnterprise(api, it) },
                    { _, _ -> },
                    null,
                    { api.release(it) },
                    { remoteAccess.onEnterpriseSessionOpened(it) },
                    { remoteAccess.onEnterpriseSessionClosed(it) },
                    telemetry,
                )
            } else {
                val relay = AccountSession.apiClient().relay()
                val client = remoteAccess.clientFor(relay)
                val streams = client.streams
                DesktopSessions(
                    transport,
                    Dispatchers.Main.immediate,
                    { client.listDesktops() },
                    { client.fetchDesktop(it) },
                    client.router::connectRouted,
                    { peer, desktop -> streams.open(peer, desktop, "brironex-desktop-stream") },
                    { remoteAccess.refreshRelay(relay) },
                    { remoteAccess.release(relay, it) },
                    { remoteAccess.onSessionOpened(it) },
                    { remoteAccess.onSessionClosed(it) },
                    telemetry,
                )
            }
            // Linked before caching, so every viewer this manager ends reports back to the page.
            sessions.onViewerEnded = ::desktopViewerEnded
            desktopSessionsOrNull = sessions
            return sessions
        }

    val noteRepository get() = activity.services.noteRepository()

    val recordingCache get() = activity.services.recordingCache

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
            captureSyncService().uploadSummary.collect { summary ->
                activity.updateUploadSummary(mobileUploadSummary(summary))
            }
        }
        remoteScope.launch {
            captureSyncService().uploadTargets.collect { targets ->
                activity.updateUploadTargets(targets)
            }
        }
    }

    companion object
}
