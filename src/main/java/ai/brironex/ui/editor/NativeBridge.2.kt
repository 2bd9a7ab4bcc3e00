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
package ai.brironex.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.Base64
import androidx.lifecycle.lifecycleScope
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.AppLog
import unnamed.AuthPageLauncher
import unnamed.AuthPages
import unnamed.AuthRequestFactory
import unnamed.AuthWebPage
import unnamed.ChatHub
import unnamed.ConfirmDialogs
import unnamed.DesktopDownloadRoutine
import unnamed.DeviceListRoutine
import unnamed.FileRoutine
import unnamed.HubAttachmentRoutine
import unnamed.ImageUploadRoutine
import unnamed.ImageUrlRoutine
import unnamed.JsonRequestTask
import unnamed.MultipartRequestTask
import unnamed.NoteBridgeRoutine
import unnamed.NoteDetailRoutine
import unnamed.NoteEditorHost
import unnamed.NoteListRoutine
import unnamed.PageClosedException
import unnamed.RecordingResultsRoutine
import unnamed.RemoteConnectRoutine
import unnamed.RemoteDesktopUtils
import unnamed.SecureStorage

// Handles the asynchronous chat hub, note and remote desktop requests coming from
// the editor page and answers them through their callback ids.
class NativeBridge(
    @JvmField val activity: NoteEditorHost
) {

    companion object

    /**
     * Main-thread scope owned by the bridge rather than by the host lifecycle. The SupervisorJob
     * keeps one failing remote routine from cancelling its siblings.
     */
    private val remoteScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // ─── JS → Native ────────────────────────────────────────────────────

    private fun asyncChatHubGetSessions(data: JSONObject, callbackId: String) {
        // List replies pass through validateListResponse before reaching the page, on both the
        // relay and the direct path. Without a relay the query always carries a limit: a missing
        // limit gives limit=20, 0 gives 1 and 500 gives 100. The before value is added only when
        // non-blank, and it is URL-encoded.
        val service = getChatHubService()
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
        service.arkView(
            "/v1/chat/sessions?${query.joinToString("&")}",
            onResult
        )
    }

    /**
     * Fetches a single session, and the reply is passed on without validation. A blank session_id
     * fails locally with a 400 error JSON and no request is sent.
     */
    private fun asyncChatHubGetSession(data: JSONObject, callbackId: String) {
        val service = getChatHubService()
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
        service.arkView("/v1/chat/sessions/${ChatHub.urlEncode(sessionId)}", onResult)
    }

    /**
     * The query is built in the order before, limit, order, include. The order value defaults to
     * asc and is always sent, while include is sent only when non-blank. Example: {session_id:"a
     * b", limit:5} builds /v1/chat/sessions/<encoded "a b">/messages?limit=5&order=asc, with the
     * id encoded by ChatHub.urlEncode.
     */
    private fun asyncChatHubGetMessages(data: JSONObject, callbackId: String) {
        val service = getChatHubService()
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
        service.arkView(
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
        val service = getChatHubService()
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
        service.enqueue(JsonRequestTask(body, service, path, onResult, 1))
    }

    /**
     * Copies only known fields into a fresh payload. Content is always present, as an empty string
     * if absent. Session_id and mode are copied only when non-blank, ask_scope with whatever type
     * it has, model only when it is a JSON object, and attachments only when it is an array.
     */
    private fun asyncChatHubSendMessage(data: JSONObject, callbackId: String) {
        val service = getChatHubService()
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
        service.enqueue(JsonRequestTask(payload, service, "/v1/chat/messages", onResult, 1))
    }

    /**
     * With a relay set, this request is forwarded under the unsupported verb, so the relay decides
     * the reply. The title is trimmed before the blank check, so "  " is rejected as Missing
     * title, but only after session_id passes.
     */
    private fun asyncChatHubUpdateSession(data: JSONObject, callbackId: String) {
        val service = getChatHubService()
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
        service.enqueue(JsonRequestTask(body, service, path, onResult, 3))
    }

    /**
     * The binding goes straight to the service's select with the raw payload; no relay check or
     * validation happens here.
     */
    private fun asyncChatHubSetDesktopBinding(data: JSONObject, callbackId: String) {
        getChatHubService().select(data) { json -> callback(callbackId, json) }
    }

    /**
     * A blank name, kind or mime_type falls back to attachment, file or application/octet-stream.
     */
    private fun asyncChatHubUploadAttachment(data: JSONObject, callbackId: String) {
        val service = getChatHubService()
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
        service.enqueue(MultipartRequestTask(service, builder, onResult, 1))
    }

    private fun asyncSaveNote(data: JSONObject, callbackId: String) {
        // Each routine receives the bridge and the callbackId so it can answer the page when it
        // finishes.
        activity.lifecycleScope.launch(block = FileRoutine(data, this, callbackId, null, 4))
    }

    private fun asyncGetNotes(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch(block = NoteListRoutine(3, data, this, callbackId, null))
    }

    private fun asyncGetNoteDetail(data: JSONObject, callbackId: String) {
        activity.lifecycleScope.launch(block = NoteDetailRoutine(this, callbackId, null, data))
    }

    private fun asyncGetMDImageURL(data: JSONObject, callbackId: String) {
        // Enterprise remote desktop hosts get an immediate desktop_unsupported reply with status
        // 501, and no routine starts.
        if (activity.isEnterpriseRemoteDesktop()) {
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
        activity.lifecycleScope.launch(block = ImageUploadRoutine(this, callbackId, null, data))
    }

    private fun asyncRecordingResults(data: JSONObject, callbackId: String, refresh: Boolean) {
        // optString with no fallback gives an empty string when upload_id is missing. A blank
        // stored account is turned into null so the routine sees a single form of no account, and
        // refresh is passed through unchanged.
        val uploadId = data.optString("upload_id")
        val account = SecureStorage.resolveAccount()
        val accountOrNull = if (account != null && !account.isBlank()) account else null
        activity.lifecycleScope.launch(
            block = RecordingResultsRoutine(this, uploadId, accountOrNull, callbackId, refresh, null)
        )
    }

    private fun asyncGetKeyboardStatus(callbackId: String) {
        // Answered synchronously from the host, with no coroutine.
        callback(callbackId, success(activity.keyboardStatus()))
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
            val title = context.getString(2131755151)
            val message = activity.getString(2131755150)
            val confirmText = activity.getString(2131755148)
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
            val result = if (!activity.isRemoteDesktopPage()) {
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
        val state = activity.presentationState()
        state.presented = presented
        state.sheet = presented && sheet
        activity.updateWebModal()
    }
}
