/*
 * The two loops of a HubSocketClient's connection, as ContinuationTask case 23 launches them (they
 * stood as PdfActionCoroutine modes 0 and 1): mode 0 waits until the expires_at of a ready or
 * renewed message, and mode 1 answers connection.auth_required by sending auth.renew with the
 * account's access token. index is the generation they belong to.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import okhttp3.WebSocket
import org.json.JSONObject

class ConnectionLoopTask private constructor(
    private val mode: Int,
    private val target: Any,
    private val index: Int,
    private val payload: Any,
) : suspend (CoroutineScope) -> Any? {
    /** Mode 1: renews the authorisation of [socket]. */
    constructor(client: HubSocketClient, generation: Int, socket: WebSocket, @Suppress("UNUSED_PARAMETER") continuation: Any?) :
        this(1, client, generation, socket)

    /** Mode 0: waits until the expires_at of [message]. */
    constructor(message: JSONObject, client: HubSocketClient, generation: Int, @Suppress("UNUSED_PARAMETER") continuation: Any?, mode: Int) :
        this(mode, client, generation, message)

    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (mode) {
            0 -> {
                // expires_at is read as seconds and turned into milliseconds. The wait is clamped
                // to at least 1 ms, so an expiry 5 s in the past still waits 1 ms. An authorisation
                // that ran out without a renewal ends the connection.
                val waitMillis = (((payload as JSONObject).getLong("expires_at") * 1000L - System.currentTimeMillis())
                    .let { if (it < 1L) 1L else it })
                delay(waitMillis)
                HubSocketClient.fail(target as HubSocketClient, index, null)
            }
            else -> {
                val renewer = target as HubSocketClient
                val socket = payload as WebSocket
                val auth = renewer.auth
                try {
                    val result = auth.acquire(null)
                    // Sends only if no newer generation or socket has replaced this one and the
                    // source is still active; otherwise the fetched token is dropped silently.
                    if (renewer.generation == index && renewer.socket === socket && auth.isActive()) {
                        val accessToken = result.tokens.accessToken
                        val payload = JSONObject()
                            .put("type", "auth.renew")
                            .put("authorization", "Bearer " + accessToken)
                            .toString()
                        // A refused send is thrown so the catch below reports it to fail,
                        // just like a fetch failure.
                        if (!socket.send(payload)) {
                            throw IllegalStateException("Check failed.")
                        }
                    }
                } catch (e: Exception) {
                    if (e !is CancellationException) {
                        HubSocketClient.fail(renewer, index, e)
                    }
                }
            }
        }
        return Unit
    }
}
