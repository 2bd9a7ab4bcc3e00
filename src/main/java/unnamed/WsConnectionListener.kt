/*
 * Listens to one socket of a HubSocketClient, opened in [generation]: each message and the failure
 * are handled in the client's scope, one after another, by the bodies that stood as ContinuationTask
 * cases 23 and 22. A socket that the hub closes fails like a dropped one.
 */
package unnamed

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

class WsConnectionListener(private val renewer: HubSocketClient, private val generation: Int) : WebSocketListener() {
    override fun onMessage(webSocket: WebSocket, text: String) {
        CoroutineLauncher.launch(renewer.scope, null, null, { handleConnectionMessage(webSocket, text) }, 3)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        CoroutineLauncher.launch(renewer.scope, null, null, { handleFailure(webSocket, response) }, 3)
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        onFailure(webSocket, IllegalStateException(reason), null)
    }

    /**
     * Parses one socket message (ContinuationTask case 23) and drives the client's connection
     * state machine; every require failure or parse error goes to HubSocketClient.fail.
     */
    private fun handleConnectionMessage(socket: WebSocket, message: String): Any {
        val captured = renewer
        val scope = captured.scope
        val captured2 = generation

        // The message is handled only if it comes from the current socket of the current
        // generation and the network is online, so late messages from a replaced socket are
        // ignored.
        if (captured.generation == captured2 && captured.socket === socket && NetworkMonitor.online.value) {
            try {
                val bytes = message.toByteArray(Charsets.UTF_8)
                // Messages larger than 2097152 UTF-8 bytes (2 MiB) are rejected before JSON
                // parsing.
                require(bytes.size <= 2097152)
                val payload = JSONObject(message)

                when (payload.getString("type")) {
                    "connection.auth_required" -> {
                        // The renewing flag allows only one renewal loop at a time; a repeated
                        // auth_required message while a renewal is running is ignored.
                        if (!captured.renewing) {
                            require(captured.status == "connected")
                            captured.renewing = true
                            CoroutineLauncher.launch(
                                scope, null, null,
                                ConnectionLoopTask(captured, captured2, socket, null), 3
                            )
                        }
                    }
                    "connection.ready", "connection.renewed" -> {
                        val handleReady = payload.getString("type") == "connection.ready"
                        val status = captured.status

                        // A ready message is accepted only while connecting, and a renewed message
                        // only while connected with a renewal in progress; any other combination
                        // fails the connection.
                        require(if (handleReady) status == "connecting" else status == "connected" && captured.renewing)

                        val lastTime = System.currentTimeMillis() / 1000L
                        val expiresAt = payload.getLong("expires_at")

                        // expires_at is in epoch seconds and must lie 1 to 31 seconds ahead; for
                        // example, at now = 1000 only values from 1001 to 1031 pass.
                        require(lastTime + 1L <= expiresAt && expiresAt <= lastTime + 31L)

                        if (payload.getString("type") == "connection.ready") {
                            require(payload.optInt("protocol_version") == 1)
                        }

                        captured.renewing = false
                        // A successful ready or renewed message resets the retry delay to 1000 ms,
                        // so the next reconnect backoff starts over.
                        captured.retryDelayMs = 1000L
                        captured.status = "connected"
                        captured.onStatus.invoke("connected")

                        captured.setConnected(true)

                        // The previous heartbeat job is cancelled before the new one is launched,
                        // so only one heartbeat loop runs per client.
                        captured.heartbeatJob?.cancel(null)
                        captured.heartbeatJob = CoroutineLauncher.launch(
                            scope, null, null,
                            ConnectionLoopTask(payload, captured, captured2, null, 0), 3
                        )
                    }
                    else -> {
                        // Other message types reach onMessage only once the status is connected;
                        // anything that arrives earlier is dropped.
                        if (captured.status == "connected") {
                            captured.onMessage.invoke(payload)
                        }
                    }
                }
            } catch (ex: Exception) {
                HubSocketClient.fail(captured, captured2, ex)
            }
        }
        return Unit
    }

    /** The socket failed (ContinuationTask case 22); the response may be null when no HTTP response is available. */
    private fun handleFailure(socket: WebSocket, response: Response?) {
                val client = renewer
                // Acts only if the failing socket is still the client's current one.
                if (client.socket === socket) {
                    var error: ApiException? = null
                    if (response != null && listOf(401, 403).contains(response.code)) {
                        error = ApiException(response.code, "HUB_AUTH_REJECTED")
                    }
                    HubSocketClient.fail(client, generation, error)
                }
    }
}
