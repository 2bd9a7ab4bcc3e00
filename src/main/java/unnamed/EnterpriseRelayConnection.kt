/*
 * Runs a relay session over one websocket. Text frames are JSON control messages and binary frames
 * carry data for numbered channels. The constructor opens the socket with this object as its
 * listener and starts a task on its own scope. Nothing but a single "hello" is accepted until that
 * hello sets the negotiated limits and the authorization expiry. Channel opens wait in
 * pendingOpens under a random request id until an "opened" message moves them into channels. All
 * handlers and close synchronize on lock, and close fails every waiter with one shared
 * IOException.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.OkHttpClient

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.SupervisorJob

import okio.Buffer
import okio.ByteString
import java.io.Closeable
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

import org.json.JSONObject

class EnterpriseRelayConnection(
    val policy: AvatarSource,
    val identity: ProfileEntry,
    val deviceRecordId: String,
    httpClient: OkHttpClient,
    request: Request,
) : WebSocketListener(), Closeable {
    /**
     * Guards every mutable field below. The frame handlers and close take it before touching
     * state.
     */
    val lock = Any()
    val scope = AndroidUtils.toScope(
        SupervisorJob() + Dispatchers.IO,
    )
    val readyDeferred = CompletableDeferred<Any?>()
    val pendingOpens = linkedMapOf<String, CompletableDeferred<Any?>>()
    val channels = linkedMapOf<Int, RelayChannel>()
    var closed = false
    /**
     * Expiry in epoch seconds, compared against currentTimeMillis / 1000. Zero means no hello has
     * been accepted yet, and handleHello requires that.
     */
    var authorizedUntil = 0L
    var authRenewPending = false
    /**
     * Set only by handleHello. Before then isAuthorized is false, so binary frames are rejected
     * anyway.
     */
    var maxPayload = 0
    var initialWindow = 0
    var maxChannels = 0

    val socket: WebSocket?

    init {
        // The lock is held while the client starts, so any callback that takes lock waits until
        // socket is assigned.
        socket = synchronized(lock) { httpClient.newWebSocket(request, this) }
        CoroutineLauncher.launch(scope, block = SuspendTask4(this, null, 16))
    }

    /**
     * Example: authorizedUntil 1000 and a clock of 999 500 ms gives 999 < 1000, which counts as
     * authorized. At 1 000 000 ms it does not.
     */
    fun isAuthorized(): Boolean =
        !closed && policy.isActive() && authorizedUntil > System.currentTimeMillis() / 1_000L

    /**
     * Times out after 30 000 ms. On any exception, including the timeout, it drops the pending
     * entry and closes any channel already opened under this name, then rethrows.
     */
    suspend fun processAvatar(): RelayChannel {
        val channelName = UUID.randomUUID().toString()
        val deferred = CompletableDeferred<Any?>()
        try {
            return withTimeout(30_000L, ContinuationTask(this, deferred, channelName, null, 8) as suspend CoroutineScope.() -> RelayChannel)
        } catch (exception: Exception) {
            synchronized(lock) {
                pendingOpens.remove(channelName)
                channels.values.firstOrNull { it.channelName == channelName }?.close()
            }
            throw exception
        }
    }

    fun handleHello(json: JSONObject) {
        // A hello is accepted only once, while authorizedUntil is still 0, and only for protocol
        // 1. A missing field also counts as 1.
        check(
            authorizedUntil == 0L &&
                json.readLong("protocol", 1).toInt() == 1,
        )
        val enterprise = json.getJSONObject("enterprise")
        val expiresAt = EnterpriseClaims.expiresAt(enterprise)
        // If authorized_at is absent it defaults to expiresAt, which fails the strict check below.
        // For expiresAt 1000 only 970 through 999 pass.
        val authorizedAt = enterprise.readLong("authorized_at", expiresAt)
        // The authorization must have been issued within the 30 seconds before it expires.
        check(
            expiresAt - 30L <= authorizedAt &&
                authorizedAt < expiresAt,
        )
        // device_version defaults to Int.MAX_VALUE, so leaving it out passes the positive check.
        check(
            enterprise.readLong("protocol_version", 1).toInt() == 1 &&
                enterprise.readLong("device_version", Int.MAX_VALUE.toLong()).toInt() > 0,
        )
        // Every claim must equal this identity and the client type must be "mobile". Any mismatch
        // throws, and the text handler turns that into close.
        check(
            enterprise.getString("deployment_id") == identity.deployment.id &&
                enterprise.getString("subject_id") == identity.subjectId &&
                enterprise.getString("device_record_id") == identity.deviceRecordId &&
                enterprise.getString("session_id") == identity.session.id &&
                enterprise.getString("client_type") == "mobile",
        )

        // Both default to 16 777 216. The window must hold at least one maximum payload, or the
        // hello is rejected.
        maxPayload = json.readLong("max_payload", 16_777_216L).toInt()
        initialWindow = json.readLong("initial_window", 16_777_216L).toInt()
        check(initialWindow >= maxPayload)
        // Capped at 16 whatever the peer offers: the default 1024 gives 16, and an offer of 4
        // gives 4.
        maxChannels = minOf(16, json.readLong("max_channels", 1024L).toInt())
        authorizedUntil = expiresAt
        // Signalled last, after every negotiated value is stored.
        readyDeferred.complete(Unit)
    }

    fun handleChannelOpened(json: JSONObject) {
        // A missing channel defaults to 0xffffffff, which toInt turns into -1. Masking with
        // 0xffffffff when sending restores the unsigned value.
        val channel = json.readLong("channel", 0xffff_ffffL).toInt()
        val requestId = json.getString("request_id")
        val deferred = pendingOpens[requestId]
        // There is no waiter for this request id, for example after processAvatar timed out. The
        // peer is told to close the channel as "cancelled".
        if (deferred == null) {
            sendControlMessage(
                FormatHelper.of("type", "close")
                    .put("channel", channel.toLong() and 0xffff_ffffL)
                    .put("reason", "cancelled"),
            )
            return
        }
        val enterprise = json.getJSONObject("enterprise")
        // The channel id must be new. The lease is checked against the constructor's
        // deviceRecordId, whereas handleHello checks identity.deviceRecordId.
        check(
            !channels.containsKey(channel) &&
                enterprise.getString("subject_id") == identity.subjectId &&
                enterprise.getString("device_record_id") == deviceRecordId,
        )
        val leaseExpiresAt = EnterpriseClaims.expiresAt(enterprise)
        // A channel lease may not outlive the connection's authorization.
        check(leaseExpiresAt <= authorizedUntil)
        val relayChannel = RelayChannel(
            owner = this,
            channel = channel,
            channelName = requestId,
            maxPayload = maxPayload,
            initialWindow = initialWindow,
            leaseExpiresAt = leaseExpiresAt,
        )
        // The channel is registered before the waiter is resolved, so the caller finds it already
        // in channels.
        channels[channel] = relayChannel
        pendingOpens.remove(requestId)
        (deferred as CompletableDeferred<Any?>).complete(relayChannel)
    }

    fun requestAuthRenewal() {
        // Only one renewal may be in flight. A second "auth.required" while one is pending throws
        // and closes the connection.
        check(!authRenewPending)
        authRenewPending = true
        CoroutineLauncher.launch(scope, block = SuspendBlockTask(this, null, 7))
    }

    fun sendControlMessage(message: JSONObject) {
        // A failed send is only reported; the connection is not closed here.
        if (socket?.send(message.toString()) != true) {
            Logger2.report("Enterprise relay connection closed")
        }
    }

    override fun onFailure(
        webSocket: WebSocket,
        t: Throwable,
        response: Response?,
    ) {
        // Closes the handshake headers if present, then the whole connection.
        response?.close()
        close()
    }

    override fun onClosing(
        webSocket: WebSocket,
        code: Int,
        reason: String,
    ) {
        close()
    }

    override fun onMessage(
        webSocket: WebSocket,
        text: String,
    ) {
        synchronized(lock) {
            if (closed) return
            try {
                // Text frames longer than 8192 characters, or arriving while the policy is
                // inactive, close the connection. So does any parse or check failure below.
                check(policy.isActive() && text.length <= 8192)
                val json = JSONObject(text)
                val type = json.getString("type")
                // Before a hello, authorizedUntil is 0, so only "hello" gets through.
                check(type == "hello" || isAuthorized())
                when (type) {
                    "hello" -> handleHello(json)
                    "opened" -> handleChannelOpened(json)
                    "open_failed" -> (pendingOpens
                        .remove(json.getString("request_id")) as CompletableDeferred<Any?>?)
                        ?.completeExceptionally(IOException("Enterprise desktop unavailable"))
                    "auth.required" -> requestAuthRenewal()
                    "auth.renewed" -> {
                        val renewedUntil = EnterpriseClaims.expiresAt(json)
                        // A renewal must have been requested and may not move the expiry
                        // backwards.
                        check(authRenewPending && renewedUntil >= authorizedUntil)
                        authorizedUntil = renewedUntil
                        authRenewPending = false
                    }
                    "closed", "credit", "lease" -> channels[json.readLong("channel", 0xffff_ffffL).toInt()]?.onControlMessage(type, json)
                    else -> throw IllegalStateException("Invalid relay control")
                }
            } catch (_: Exception) {
                close()
            }
        }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        synchronized(lock) {
            if (closed) return
            // A frame must hold the 4-byte id plus 1 to maxPayload bytes. A bare 4-byte frame
            // gives 0 and closes the connection.
            if (!isAuthorized() || bytes.size - 4 !in 1..maxPayload) {
                close()
                return
            }
            // Binary frames carry a 4-byte channel id followed by the payload.
            val channel = Buffer()
                .apply { write(bytes.substring(0, 4)) }
                .readInt()
            // Frames for unknown channels are dropped without closing anything.
            val relayChannel = channels[channel] ?: return
            val payload = bytes.substring(4)
            if (relayChannel.isOpen() && !relayChannel.receiveClosed) {
                val size = payload.size
                val receivedBytes = relayChannel.receivedBytes
                // Example: window 100 with 90 received accepts 10 bytes. An 11-byte payload closes
                // only that channel, not the connection.
                if (size <= relayChannel.receiveWindow - receivedBytes) {
                    relayChannel.receivedBytes = payload.size + receivedBytes
                    relayChannel.receiveBuffer.write(payload)
                    (relayChannel.monitor as java.lang.Object).notifyAll()
                } else {
                    relayChannel.close()
                }
            } else {
                relayChannel.close()
            }
        }
    }

    override fun onOpen(
        webSocket: WebSocket,
        response: Response,
    ) {
        // Closes unless the response names "acme-relay.v1" as the agreed subprotocol.
        if (response.header("Sec-WebSocket-Protocol") != "acme-relay.v1") close()
    }

    override fun close() {
        synchronized(lock) {
            // Idempotent: repeated calls after the first do nothing.
            if (closed) return
            closed = true
            val exception = IOException("Enterprise relay connection closed")
            // Every pending waiter and the ready signal fail with the same exception.
            readyDeferred.completeExceptionally(exception)
            pendingOpens.values.forEach { (it as CompletableDeferred<Any?>).completeExceptionally(exception) }
            pendingOpens.clear()
            CollectionUtils.toList(channels.values).forEach(RelayChannel::close)
            AndroidUtils.cancelScope(scope)
            socket?.cancel()
        }
    }

}
