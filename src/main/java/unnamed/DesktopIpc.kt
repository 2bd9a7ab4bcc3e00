/*
 * One IPC call to the desktop program through the endpoint of its local tunnel (DesktopUploader's
 * import of an uploaded file as notes): the invoke message goes out on the desktop's IPC socket
 * (/api/brironex/ipc, admitted by the endpoint's cookie) and the reply carrying the same id gives
 * the result array; a reply with an error, or a failed socket, throws.
 */
package unnamed

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject

suspend fun sendIpcRequest(
    client: OkHttpClient,
    endpoint: ServerEndpoint,
    cookie: String,
    message: JSONObject,
    id: String,
): JSONArray = suspendCancellableCoroutine { cont ->
    val url = endpoint.baseUrl.replaceFirst("http", "ws").trimEnd('/') + "/api/brironex/ipc"
    val request = Request.Builder().url(url).header("Cookie", cookie).build()
    val socket = client.newWebSocket(request, object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            webSocket.send(message.toString())
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val reply = runCatching { JSONObject(text) }.getOrNull() ?: return
            if (reply.optString("id") != id || !cont.isActive) return
            webSocket.close(1000, null)
            val result = reply.optJSONArray("result")
            if (reply.has("error") || result == null) {
                cont.resumeWithException(IOException(reply.optString("error", "ipc_failed")))
            } else {
                cont.resume(result)
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            if (cont.isActive) cont.resumeWithException(IOException("ipc_closed $code $reason"))
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (cont.isActive) cont.resumeWithException(IOException("ipc_closed $code $reason"))
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (cont.isActive) cont.resumeWithException(t)
        }
    })
    cont.invokeOnCancellation { socket.cancel() }
}
