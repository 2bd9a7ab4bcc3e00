/*
 * RelayClient keeps seven untyped slots, and each method casts them to the type it needs. The
 * four-argument constructor sets up an HTTP client and a socket supplier. The network methods
 * first await the suspend function held in config, then build their requests through
 * newRelayRequest, which attaches auth from tokenProvider. (R8 merged two library classes into the
 * same slots: androidx.pdf's FormWidgetInteractionHandler and CameraX's StreamSpec builder; no app
 * code calls them, and those copies are dropped.)
 */
package unnamed
import okhttp3.OkHttpClient
import okhttp3.Request

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import java.net.ConnectException
import java.net.Socket
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class RelayClient {
    /**
     * Each slot is typed Any? and is re-cast at every use. A slot holding another type therefore
     * fails with ClassCastException at the cast, not when it is assigned.
     */
    @JvmField
    var context: Any? = null
    @JvmField
    var config: Any? = null
    @JvmField
    var httpClient: Any? = null
    @JvmField
    var dispatcher: Any? = null
    @JvmField
    var editor: Any? = null
    @JvmField
    var tokenProvider: Any? = null
    @JvmField
    var lazyState: Any? = null

    constructor(
        context: CoroutineScope,
        config: suspend () -> Unit,
        editor: () -> Any?,
        tokenProvider: (() -> Any?)?,
    ) {
        // All four timeouts are 30, in seconds where a unit is given, and both kinds of redirect
        // following are turned off.
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.writeTimeout(30L, TimeUnit.SECONDS)
        val unit = TimeUnit.SECONDS
        clientBuilder.connectTimeout(30L, unit)
        clientBuilder.readTimeout(30L, unit)
        clientBuilder.callTimeout(30L, TimeUnit.SECONDS)
        clientBuilder.followRedirects(false)
        clientBuilder.followSslRedirects(false)
        val interceptor = AuthInterceptor(null, 15)
        clientBuilder.interceptors().add(interceptor)
        val client = clientBuilder.build()
        val socketSupplier = { Socket() }
        this.context = context
        this.config = config
        this.httpClient = client
        this.dispatcher = socketSupplier
        this.editor = editor
        this.tokenProvider = tokenProvider
    }

    suspend fun connectSocket(
        host: String,
        port: Int,
        path: String,
        serverName: String?,
    ): Any? {
        // The dispatcher slot must hold a zero-argument function that returns a Socket; the
        // constructor stores one there that makes a new, unconnected Socket.
        val socket = (this.dispatcher as Function0<*>).invoke() as Socket
        val transport = SocketTransport(socket, this.context as CoroutineScope)
        try {
            // Only connect is bounded by the 5000 ms limit; the handshake below runs outside it.
            ListUtils.withTimeout(5000L, "timeout") {
                transport.connect(host, port)
            }
            val handler = TlsPinning.ALTERNATE_INSTANCE
            return handler.performPinnedHandshake(transport, path, this.context as CoroutineScope, serverName)
        } catch (e: Exception) {
            transport.close()
            if (e is ConnectException) {
                throw ServiceException("connection_refused", e)
            }
            throw e
        }
    }

    /**
     * Awaits the config function, then opens a WebSocket that asks for the brironex-relay.v1
     * subprotocol. The returned FrameChannel is the same object whose listener was passed to
     * newWebSocket.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun connectWebSocket(
        endpoint: Endpoint,
    ): FrameChannel {
        (this.config as suspend () -> Unit).invoke()
        val listener = FrameChannel()
        val request = this.newRelayRequest(endpoint.url).apply {
            this.addHeader("Sec-WebSocket-Protocol", "brironex-relay.v1")
        }.build()
        val webSocket = (this.httpClient as OkHttpClient).newWebSocket(request, listener.listener)
        // The socket is stored before the failure check. If the listener had already recorded a
        // failure, the socket is cancelled here, and the caller still gets the channel with its
        // failure set.
        listener.connection.set(webSocket)
        if (listener.failure.get() != null) {
            webSocket.cancel()
        }
        return listener
    }

    /**
     * Awaits the config function, then sends a GET to the desktops path under bridgeUrl and
     * returns what TiktokenEncoder.execute gives for the shared client.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun registerDesktop(bridgeUrl: String): JSONObject {
        (this.config as suspend () -> Unit).invoke()
        val request = this.newRelayRequest(
            "${bridgeUrl.trimEnd('/')}/v1/remote-access/desktops"
        ).apply {
            this.get()
        }.build()
        return TiktokenEncoder.execute(this.httpClient as OkHttpClient, request)
    }

    /**
     * Every relay request gets its URL through url (ws: and wss: become http: and https:). When tokenProvider is set, it is
     * invoked for each request and its result is attached as the AuthRequestContext extension.
     */
    @Suppress("UNCHECKED_CAST")
    fun newRelayRequest(url: String): Request.Builder {
        return Request.Builder().apply {
            this.url(url)
        }.apply {
            val builder = this@RelayClient.tokenProvider as (() -> Any?)?
            if (builder != null) {
                this.tag(AuthRequestContext::class.java, builder.invoke() as AuthRequestContext)
            }
        }
    }

    /**
     * Awaits the config function, then POSTs a JSON body to the reconnect path; for example,
     * desktopId "d1" sends {"desktop_id":"d1"}.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun reconnectRelay(bridgeUrl: String, desktopId: String): Any? {
        (this.config as suspend () -> Unit).invoke()
        val json = JSONObject().put("desktop_id", desktopId).toString()
        val mediaType = "application/json".toMediaType()
        val payload = json.toRequestBody(mediaType)
        val request = this.newRelayRequest(
            "${bridgeUrl.trimEnd('/')}/v1/remote-access/relay/reconnect"
        ).apply {
            this.method("POST", payload)
        }.build()
        // A separate client with callTimeout 5 is built for this call only. The httpClient slot is
        // not reassigned, so other calls keep the limit of 30.
        val clientBuilder = (this.httpClient as OkHttpClient).newBuilder()
        clientBuilder.callTimeout(5L, TimeUnit.SECONDS)
        val client = clientBuilder.build()
        return TiktokenEncoder.execute(client, request)
    }
}
