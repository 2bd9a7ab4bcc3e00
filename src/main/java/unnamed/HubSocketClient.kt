/*
 * The mobile connection socket of a mobile (workspace) account (WsConnectCoroutine and
 * ConnectionLoopTask call it TokenRenewer): start fetches a ticket from the account's hub and opens
 * /v1/mobile/connections/ws with it (WsConnectCoroutine), WsConnectionListener drives the state from
 * the hub's messages (connection.ready, auth_required, renewed) and hands other messages to
 * onMessage once connected. Every step carries the generation it began in, and fail drops the
 * socket of that generation only: a hub that refused the account (HUB_AUTH_REJECTED) ends the
 * connection, any other failure tries again after retryDelayMs, which doubles up to 30 s.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.WebSocket
import org.json.JSONObject

class HubSocketClient(
    @JvmField val apiClient: HubClient,
    private val link: LocalLink,
    @JvmField val onStatus: (String) -> Unit,
    @JvmField val onMessage: (JSONObject) -> Unit,
) {
    @JvmField val auth: AuthSession = apiClient.session
    /** One step at a time: messages, failures and the connect steps run in order. */
    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    @JvmField val wsClient = OkHttpClient()
    @Volatile @JvmField var generation = 0
    @Volatile @JvmField var socket: WebSocket? = null
    /** "idle", "connecting", "connected", "disconnected" or "failed". */
    @Volatile @JvmField var status = "idle"
    @JvmField var renewing = false
    @JvmField var retryDelayMs = 1000L
    @Volatile @JvmField var shouldConnect = false
    @JvmField var job: Job? = null
    @JvmField var heartbeatJob: Job? = null

    fun setConnected(connected: Boolean) {
        link.isConnected = connected
    }

    /** Connects unless a connection is running or being made. */
    fun start() {
        scope.launch {
            shouldConnect = true
            if (status != "connected" && status != "connecting") connect()
        }
    }

    /** Ends the connection and opens none until the next start (the hub's disconnect). */
    fun stop() {
        scope.launch {
            shouldConnect = false
            generation += 1
            job?.cancel(null)
            heartbeatJob?.cancel(null)
            socket?.close(1000, "client disconnect")
            socket = null
            renewing = false
            setConnected(false)
            status = "disconnected"
            onStatus(status)
        }
    }

    private fun connect() {
        generation += 1
        status = "connecting"
        onStatus("connecting")
        job?.cancel(null)
        @Suppress("UNCHECKED_CAST")
        job = scope.launch(block = WsConnectCoroutine(this, generation, null, 1) as suspend CoroutineScope.() -> Unit)
    }

    companion object {
        /** Ends the connection of [generation] (a later one is left alone) and tries again unless the hub refused the account. */
        @JvmStatic
        fun fail(client: HubSocketClient, generation: Int, error: Throwable?) {
            client.scope.launch {
                if (client.generation != generation) return@launch
                client.generation += 1
                client.socket?.cancel()
                client.socket = null
                client.heartbeatJob?.cancel(null)
                client.renewing = false
                client.setConnected(false)
                if (error is ApiException && error.message == "HUB_AUTH_REJECTED") client.shouldConnect = false
                client.status = if (client.shouldConnect) "disconnected" else "failed"
                client.onStatus(client.status)
                if (!client.shouldConnect || !client.auth.isActive()) return@launch
                val wait = client.retryDelayMs
                client.retryDelayMs = minOf(wait * 2, 30_000L)
                val retry = client.generation
                client.job = client.scope.launch {
                    delay(wait)
                    if (client.generation == retry && client.shouldConnect) client.connect()
                }
            }
        }

        /** A ticket serves while it has a value and has not expired. */
        @JvmStatic
        fun applyTicket(ticket: JSONObject, account: ProfileEntry, nowSeconds: Long) {
            check(ticket.getString("ticket").isNotBlank() && ticket.getLong("expires_at") > nowSeconds && account.id != null) { "Invalid connection ticket" }
        }
    }
}
