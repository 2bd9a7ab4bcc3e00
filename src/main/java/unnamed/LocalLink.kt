/*
 * The chat hub's local link to the bound desktop (the mobile connection socket, job 44), which the
 * bridge prefers for recording results while it is connected. WsConnectCoroutine, which opens that
 * socket, stays out of the build (README), so the link reports not connected and the bridge takes
 * the hub's REST path; fetchLocalRecordingResults asks that same path of the hub.
 */
package unnamed

import android.net.Uri
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class LocalLink {
    @Volatile
    @JvmField
    var isConnected = false
}

suspend fun ChatHub.fetchLocalRecordingResults(uploadId: String): String = suspendCancellableCoroutine { cont ->
    requestPath("/v1/mobile/recordings/" + Uri.encode(uploadId) + "/results") { reply: Any? -> cont.resume(reply as String) }
}
