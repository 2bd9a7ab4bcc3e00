/*
 * The bridge's chatHubOpenAttachment work (kind 4): downloads the chat attachment the page names
 * (attachment_id) from the hub into a fresh cache folder and presents it; a failure removes the
 * folder and answers with the error. Cancellation propagates without a reply.
 */
package unnamed

import ai.brironex.ui.editor.NativeBridge
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

class HubAttachmentRoutine(
    private val bridge: NativeBridge,
    private val callbackId: String,
    private val data: JSONObject,
    continuation: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val directory = File(bridge.activity.cacheDir, "hub-attachments/" + UUID.randomUUID())
        try {
            val file = withContext(Dispatchers.IO) {
                check(directory.mkdirs())
                // The attachment id is read from the page's JSON; getString throws if the key
                // is absent.
                val attachmentId = data.getString("attachment_id")
                download(ChatHub.Companion.getInstance(bridge.activity.applicationContext), attachmentId, directory)
            }
            bridge.presentDownloaded(file)
            bridge.callback(callbackId, bridge.success(JSONObject().put("status", "completed")))
        } catch (e: Exception) {
            directory.deleteRecursively()
            if (e is CancellationException) throw e
            bridge.callback(callbackId, bridge.failed(e.message ?: "Cannot open attachment"))
        }
    }

    /**
     * Asks the hub for the attachment's download (url and name in its envelope), then fetches the
     * url over the hub's client into directory.
     */
    private suspend fun download(hub: ChatHub, attachmentId: String, directory: File): File {
        val reply = suspendCancellableCoroutine<String> { cont ->
            hub.requestPath("/v1/chat/attachments/${ChatHub.urlEncode(attachmentId)}/download") { text: Any? -> cont.resume(text as String) }
        }
        val root = JSONObject(reply)
        val info = root.optJSONObject("data")
        if (root.optInt("code") != 200 || info == null) throw IOException(root.optString("message", "attachment_unavailable"))
        val name = info.optString("name").substringAfterLast('/').takeUnless { it.isBlank() || it == "." || it == ".." } ?: attachmentId
        val target = File(directory, name)
        hub.requestClient.newCall(Request.Builder().url(info.getString("url")).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP " + response.code)
            target.outputStream().use { output -> response.body!!.byteStream().copyTo(output) }
        }
        return target
    }
}
