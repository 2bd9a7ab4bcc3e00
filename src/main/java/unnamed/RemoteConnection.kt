/*
 * Keeps one authenticated RPC connection to a remote endpoint alive and also runs child sessions,
 * one per key, whose messages are forwarded into this session's message flow. Callers go through
 * withClient, which picks this session or a child and then calls ensureConnected. ensureConnected
 * reuses the open socket or an in-flight connect; otherwise it resolves the endpoint, opens a
 * channel, authenticates, and then sends the channel list. A generation counter, raised by every
 * disconnect, makes callbacks, messages, events and jobs from older connections do nothing.
 * addSubscriber and attach must run first, because until then isActive is false and every connect
 * attempt throws.
 */
package unnamed

import android.os.Build
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject

/**
 * The secondary constructor fills in Dispatchers.Main.immediate as the dispatcher and a
 * tokenProvider that always returns true.
 */
class RemoteSession(
    parentScope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val resolveEndpoint: suspend (String) -> ClientHello,
    private val connector: suspend (ClientHello) -> ByteChannel,
    private val onReady: (suspend () -> DeviceInfoResponse?)?,
    private val deviceIdProvider: () -> String,
    private val tokenProvider: () -> Boolean,
    private val statusListener: (RemoteSessionStatusEvent) -> Unit,
    private val requestHandler: (suspend (ClientHello) -> ClientFactory?)?,
) {
    /**
     * The job is a child of the parent's job, so cancelling the parent ends this session. As a
     * supervisor, a failing launched coroutine does not cancel its siblings. markClosed cancels
     * it, which stops every coroutine launched in scope, including the event loop.
     */
    private val job = SupervisorJob(parentScope.coroutineContext[Job])
    private val scope = CoroutineScope(parentScope.coroutineContext + job + dispatcher)
    /**
     * With 64 extra buffer slots, tryEmit from the socket callback succeeds without suspending.
     * Once collectors fall 64 messages behind, tryEmit returns false and the message is dropped.
     */
    private val incoming = MutableSharedFlow<JSONObject>(extraBufferCapacity = 64)

    // Status events are tagged with the generation they were raised in.
    private val events = Channel<Pair<Long, RemoteSessionStatusEvent>>(Channel.UNLIMITED)
    val messages: SharedFlow<JSONObject> = incoming.asSharedFlow()
    /**
     * Owners registered through addSubscriber; isActive stays false while this set is empty.
     */
    private val subscriptions = linkedSetOf<Any>()
    private val pendingIds = linkedSetOf<String>()
    /**
     * channelsPayload sends the union of these ids and all per-owner sets, so removing an owner
     * resends the whole remaining list.
     */
    private val channelIds = linkedSetOf<String>()
    private val channelsById = linkedMapOf<Any, Set<String>>()
    /**
     * Serializes remoteWeb.listen requests so that channel lists sent from different coroutines do
     * not interleave.
     */
    private val sendLock = Mutex()
    private val authLock = Mutex()

    /**
     * An empty url means the session is not attached; isActive and the closed event both check its
     * length.
     */
    private var url: String = ""
    private var sessionId: String = ""
    /**
     * Maps a child key to its session and the job that forwards its messages; disconnect cancels
     * both and empties the map.
     */
    private val childSessions = linkedMapOf<String, sharedRemoteMethods>()

    /**
     * Raised by one on every disconnect; work started earlier compares its captured value with
     * this one and stops on mismatch.
     */
    private var generation: Long = 0
    /**
     * While paused, isConnected is false, so checkGeneration throws, and scheduleReconnect and
     * launchChannelSync do nothing.
     */
    var paused: Boolean = false
    private var closed: Boolean = false
    private var activeSocket: RpcClient? = null
    private var pendingAuth: ClientHello? = null
    private var transport: Job? = null
    private var connectJob: Deferred<RpcClient>? = null
    private var reconnectJob: Job? = null
    private var timeoutJob: Job? = null

    // Reconnect backoff, doubled on every attempt up to one minute.
    private var retryDelay: Long = 1000

    /**
     * onMessage compares against this holder by identity, so messages from a replaced client are
     * dropped even within the same generation.
     */
    private var currentSession: ConnectionHolder? = null

    val isConnected: Boolean
        get() = isActive && !paused

    /**
     * isActive also requires the attached sessionId to match the current device id, so a device id
     * change makes the session inactive without closing it.
     */
    val isActive: Boolean
        get() = !closed && subscriptions.isNotEmpty() && url.length > 0 && sessionId == deviceIdProvider()

    init {
        // Delivers status events one at a time in send order and drops any raised under an earlier
        // generation.
        scope.launch {
            for ((gen, event) in events) {
                if (gen == generation) statusListener(event)
            }
        }
    }

    constructor(
        parentScope: CoroutineScope,
        resolveEndpoint: suspend (String) -> ClientHello,
        connector: suspend (ClientHello) -> ByteChannel,
        onReady: (suspend () -> DeviceInfoResponse?)?,
        deviceIdProvider: () -> String,
        statusListener: (RemoteSessionStatusEvent) -> Unit,
        requestHandler: (suspend (ClientHello) -> ClientFactory?)?,
    ) : this(
        parentScope,
        Dispatchers.Main.immediate,
        resolveEndpoint,
        connector,
        onReady,
        deviceIdProvider,
        { true },
        statusListener,
        requestHandler,
    )

    private suspend fun getOrCreateChild(key: String): RemoteSession {
        // An existing child is returned as is; it is not checked for being closed.
        childSessions[key]?.let { return it.session }
        val child = RemoteSession(
            scope,
            dispatcher,
            resolveEndpoint,
            connector,
            onReady,
            deviceIdProvider,
            tokenProvider,
            statusListener,
            requestHandler,
        )
        // The forwarder stops re-emitting once this session disconnects; disconnect also cancels
        // forwardJob.
        val gen = generation
        val forwardJob = scope.launch {
            child.messages.collect { message ->
                if (generation == gen) incoming.emit(message)
            }
        }
        childSessions[key] = sharedRemoteMethods(child, forwardJob)
        // The child gets this session as its subscriber and this session's sessionId, so its
        // isActive passes whenever the parent's would.
        child.addSubscriber(this)
        child.attach(key, sessionId)
        return child
    }

    private suspend fun ensureConnected(): RpcClient {
        checkGeneration(generation)
        val current = activeSocket
        if (current != null && !current.isClosed) {
            return current
        }
        // Concurrent callers share one in-flight attempt instead of opening a second socket.
        connectJob?.let { return it.await() }
        val gen = generation
        val connectUrl = url
        // The lazy start lets connectJob be assigned before the body runs. Otherwise, with an
        // immediate dispatcher, the body could reset connectJob to null before the assignment
        // below and leave a finished deferred in place.
        val deferred = scope.async(start = CoroutineStart.LAZY) {
            try {
                val hello = resolveEndpoint(connectUrl)
                checkGeneration(gen)
                pendingAuth = hello
                val holder = connect(hello, connectUrl, gen)
                val client = holder.rpcClient
                // A socket that closes while still current is torn down and a backoff reconnect is
                // queued. Its generation check keeps old clients from affecting a newer
                // connection.
                client.onClose = {
                    if (gen == generation) {
                        disconnect("remote_connection_closed")
                        scheduleReconnect()
                    }
                }
                activeSocket = client
                currentSession = holder
                connectJob = null
                // A successful connect resets the backoff, so the next failure waits 1000 ms
                // again.
                retryDelay = 1000L
                holder.deviceInfo?.let { scheduleCredentialExpiry(it, client, gen) }
                emitEvent(RemoteSessionStatusEvent("connected", connectUrl))
                launchChannelSync()
                client
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // After a disconnect, a failed attempt neither clears the newer connectJob nor
                // queues a reconnect.
                if (gen == generation) {
                    connectJob = null
                    scheduleReconnect()
                }
                throw e
            }
        }
        // A reconnect timer still waiting is dropped, since a connect is starting now.
        reconnectJob?.cancel()
        reconnectJob = null
        emitEvent(RemoteSessionStatusEvent("connecting", connectUrl))
        connectJob = deferred
        deferred.start()
        return deferred.await()
    }

    private suspend fun connect(hello: ClientHello, endpoint: String, gen: Long): ConnectionHolder {
        checkGeneration(gen)
        val factory = requestHandler?.invoke(hello)
        // A channel supplied by requestHandler's factory takes precedence over the connector.
        val channel = factory?.channel ?: connector(hello)
        // If the session changed while the channel was opening, the channel is closed instead of
        // leaked.
        try {
            checkGeneration(gen)
        } catch (e: Exception) {
            channel.close()
            throw e
        }
        val client = RpcClient(channel, scope)
        val holder = ConnectionHolder(client, hello, factory)
        client.onMessage = { message ->
            if (gen == generation && currentSession === holder) incoming.tryEmit(message)
        }
        try {
            val credentials = onReady?.invoke()
            checkGeneration(gen)
            // Credentials issued for a different session id abort the connect.
            if (credentials != null && credentials.sessionId != sessionId) {
                throw DesktopException("remote_connection_closed")
            }
            authenticate(client, credentials)
            checkGeneration(gen)
            holder.deviceInfo = credentials
            return holder
        } catch (e: CancellationException) {
            // onClose is cleared before close so that shutting down a half-built client does not
            // set off disconnect and reconnect.
            client.onClose = null
            client.close()
            throw e
        } catch (e: Exception) {
            // Non-cancellation failures are wrapped in RemoteConnectException; ensureConnected
            // rethrows the wrapper after queuing a reconnect.
            val wrapped = RemoteConnectException(e)
            client.onClose = null
            client.close()
            throw wrapped
        }
    }

    private suspend fun reauthenticate(client: RpcClient, gen: Long) {
        authLock.withLock {
            try {
                // If onReady is missing or returns null, the current authentication is kept and no
                // further refresh is scheduled.
                val credentials = onReady?.invoke() ?: return
                checkGeneration(gen)
                if (activeSocket !== client || credentials.sessionId != sessionId) {
                    throw DesktopException("remote_connection_closed")
                }
                authenticate(client, credentials)
                checkGeneration(gen)
                scheduleCredentialExpiry(credentials, client, gen)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Only a failure on the still-current client tears the connection down, using the
                // DesktopException code when present.
                if (gen == generation && activeSocket === client) {
                    disconnect((e as? DesktopException)?.code ?: "remote_connection_failed")
                }
            }
        }
    }

    suspend fun removeChannels(owner: Any) {
        val removed = channelsById.remove(owner) != null
        // Nothing is sent if the owner had no channels, there is no socket, or nobody is
        // subscribed.
        if (!removed || activeSocket == null || subscriptions.isEmpty()) {
            return
        }
        try {
            sendLock.withLock {
                withClient(30000L, null) { client ->
                    client.request("remoteWeb.listen", channelsPayload(), 30000L)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Failures are ignored.
        }
    }

    /**
     * The delay doubles on each call and is capped: 1000 ms is used and 2000 is stored, and after
     * 32000 the next value of 64000 is held at 60000. Only one timer exists at a time, and none is
     * scheduled while the session is inactive or paused.
     */
    private fun scheduleReconnect() {
        if (isConnected && reconnectJob == null) {
            val delayMs = retryDelay
            val next = 2L * delayMs
            retryDelay = if (next > 60000L) 60000L else next
            reconnectJob = scope.launch {
                delay(delayMs)
                // The timer clears itself before connecting. That way ensureConnected does not
                // cancel it, and a failure can schedule the next attempt, which requires
                // reconnectJob to be null.
                reconnectJob = null
                try {
                    ensureConnected()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // A failed attempt schedules the next one.
                }
            }
        }
    }

    /**
     * Runs in the background after each successful connect, so the caller does not wait for
     * remoteWeb.listen.
     */
    private fun launchChannelSync() {
        if (!isConnected) {
            return
        }
        scope.launch {
            try {
                sendLock.withLock {
                    withClient(30000L, null) { client ->
                        client.request("remoteWeb.listen", channelsPayload(), 30000L)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Failures are ignored.
            }
        }
    }

    private fun channelsPayload(): JSONObject {
        // Adding the collections as sets removes duplicate ids before the list is sent.
        val channels = (channelIds + channelsById.values.flatten()).toList()
        return JSONObject().put("channels", JSONArray(channels))
    }

    suspend fun attach(key: String, parentSessionId: String) = withContext(dispatcher) {
        url = key
        sessionId = parentSessionId
    }

    suspend fun addSubscriber(owner: Any) {
        withContext(dispatcher) {
            subscriptions.add(owner)
        }
    }

    /**
     * With null credentials, the request carries empty params. Any reply that is not a JSONObject
     * with ok set to true counts as failure.
     */
    suspend fun authenticate(client: RpcClient, credentials: DeviceInfoResponse?) {
        val params = JSONObject()
        if (credentials != null) {
            params.put("auid", credentials.auid)
                .put("accessToken", credentials.accessToken)
                .put("deviceId", credentials.deviceId)
                .put("deviceName", Build.MODEL)
        }
        val response = client.request("cli.authenticate", params, 10000L) as? JSONObject
        if (response == null || !response.optBoolean("ok")) {
            throw DesktopException("authentication_failed")
        }
    }

    /**
     * Throws when the captured generation is stale or the session is inactive or paused; every
     * async step calls it after resuming.
     */
    fun checkGeneration(gen: Long) {
        if (gen != generation || !isConnected) {
            throw DesktopException("remote_connection_closed")
        }
    }

    /**
     * Runs only once. disconnect runs while url is still set, so its closed event carries the url,
     * and before events.close, so trySend is not rejected.
     */
    fun markClosed() {
        if (!closed) {
            closed = true
            disconnect("remote_connection_closed")
            url = ""
            sessionId = ""
            channelIds.clear()
            channelsById.clear()
            subscriptions.clear()
            pendingIds.clear()
            events.close()
            job.cancel()
        }
    }

    /**
     * The reply's data field is a JSON string. For example, {"code":200,"data":{"text":"hi"}}
     * returns "hi", while any code other than 200, or blank text, throws RemoteModelException.
     * When the request is cancelled, including by the 30 s timeout, onCancel runs and a cancel
     * request is sent under NonCancellable.
     */
    suspend fun completeMobileModel(
        childKey: String?,
        feature: String,
        chatMessages: JSONArray,
        onCancel: () -> Unit,
    ): String {
        val requestId = UUID.randomUUID().toString()
        val args = JSONArray().put(
            JSONObject().put("requestId", requestId).put("feature", feature).put("messages", chatMessages)
        )
        val request = RemoteProtocol.invocation("mainAPI.completeMobileModel", args)
        val cancelArgs = JSONArray().put(JSONObject().put("requestId", requestId))
        val cancelRequest = RemoteProtocol.invocation("mainAPI.cancelMobileModelCompletion", cancelArgs)
        val response = withClient(30000L, childKey) { client ->
            try {
                client.request("remoteWeb.invoke", request, 30000L)
            } catch (e: CancellationException) {
                onCancel()
                withContext(NonCancellable) {
                    try {
                        client.request("remoteWeb.invoke", cancelRequest, 10000L)
                    } catch (ignored: Exception) {
                    }
                }
                throw e
            }
        }
        val data = (response as? JSONObject)?.opt("data") as? String
            ?: throw DesktopException("invalid_remote_response")
        val body = JSONObject(data)
        val code = body.optInt("code")
        if (code != 200) {
            throw RemoteModelException(code, "Desktop mobile model completion failed.")
        }
        val text = body.optJSONObject("data")?.opt("text") as? String
        if (text != null && !text.isBlank()) {
            return text
        }
        throw RemoteModelException(null, "Desktop mobile model completion returned no text.")
    }

    suspend fun refresh() {
        withContext(dispatcher) {
            // A paused or inactive session is disconnected instead of reconnected.
            if (isConnected) ensureConnected() else disconnect("remote_connection_closed")
        }
    }

    fun emitEvent(event: RemoteSessionStatusEvent) {
        val gen: Long = generation
        val pair = Pair(gen, event)
        // The channel is unlimited, so trySend only fails after markClosed has closed it, and then
        // the event is lost silently.
        this@RemoteSession.events.trySend(pair)
    }

    /**
     * The value is serialized by wrapping it in a JSON array and removing the brackets. A string x
     * becomes "[\"x\"]" and is returned as "\"x\"", and 5 is returned as "5".
     */
    suspend fun call(
        method: String,
        argsJson: String,
        timeoutMs: Long,
        childKey: String?,
        callerId: String?,
    ): String {
        val result = JSONArray()
        val params: JSONObject
        try {
            params = JSONObject(argsJson)
        } catch (e: Exception) {
            throw DesktopException("invalid_remote_request", e)
        }
        val value = withContext(dispatcher) {
            withClient(timeoutMs, childKey) { client -> client.request(method, params, timeoutMs) }
        }
        val encoded = result.put(value).toString()
        return encoded.substring(1, encoded.length - 1)
    }

    fun disconnect(reason: String) {
        val wasActive = activeSocket != null || connectJob != null
        // The generation is raised first so that callbacks fired by the teardown below see a stale
        // generation and do nothing.
        generation += 1L
        currentSession = null
        transport?.cancel()
        transport = null
        pendingAuth = null
        for (entry in childSessions.values.toList()) {
            entry.job.cancel()
            entry.session.markClosed()
        }
        childSessions.clear()
        reconnectJob?.cancel()
        reconnectJob = null
        timeoutJob?.cancel()
        timeoutJob = null
        connectJob?.cancel()
        connectJob = null
        // onClose is detached before close, so closing the socket here does not call disconnect
        // again or queue a reconnect.
        activeSocket?.onClose = null
        activeSocket?.close()
        activeSocket = null
        // The closed event is sent only if a socket or connect attempt existed, and it is tagged
        // with the new generation so the event loop delivers it.
        if (wasActive && url.length > 0) {
            emitEvent(RemoteSessionStatusEvent("closed", url, null, reason))
        }
    }

    fun scheduleCredentialExpiry(credentials: DeviceInfoResponse, client: RpcClient, gen: Long) {
        // Each call replaces the previous refresh timer; a null refreshInMs leaves no timer
        // running.
        timeoutJob?.cancel()
        val refreshInMs = credentials.refreshInMs
        if (refreshInMs != null) {
            timeoutJob = scope.launch {
                delay(refreshInMs)
                if (gen == generation && activeSocket === client) {
                    reauthenticate(client, gen)
                }
            }
        }
    }

    suspend fun withClient(timeoutMs: Long, childKey: String?, block: suspend (RpcClient) -> Any?): Any? {
        return withContext(dispatcher) {
            val target = if (childKey == null) this@RemoteSession else getOrCreateChild(childKey)
            // The timeout covers both connecting and the block, so a slow connect uses up the
            // caller's budget.
            withTimeout(timeoutMs) { block(target.ensureConnected()) }
        }
    }

    companion object {
        /**
         * Eight RPC method names, including remoteWeb.invoke and remoteWeb.listen, which this
         * class sends itself.
         */
        val ALLOWED_METHODS: Set<String> = setOf(
            "remoteWeb.invoke",
            "remoteWeb.listen",
            "remoteWeb.send",
            "remoteWeb.readFile",
            "remoteWeb.readAsset",
            "remoteWeb.fileVersion",
            "remoteWeb.loopback",
            "codingAgent.send",
        )
    }
}
