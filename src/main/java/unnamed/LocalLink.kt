/*
 * The chat hub's local link to the bound desktop (the mobile connection socket), which the
 * bridge prefers for recording results while it is connected: for a mobile (workspace) account the
 * hub makes its HubSocketClient, which reports here whether it is connected; other accounts have
 * none. fetchLocalRecordingResults asks the hub's REST path (the socket carries no such request).
 */
package unnamed

import android.net.Uri
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class LocalLink {
    @Volatile
    @JvmField
    var isConnected = false

    @JvmField
    var client: HubSocketClient? = null
}

suspend fun ChatHub.fetchLocalRecordingResults(uploadId: String): String = suspendCancellableCoroutine { cont ->
    requestPath("/v1/mobile/recordings/" + Uri.encode(uploadId) + "/results") { reply: Any? -> cont.resume(reply as String) }
}
