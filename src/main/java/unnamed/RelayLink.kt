/*
 * The pieces of the relay link that its classes name and no file defines. The relay websocket
 * (`/v1/relay/ws`, subprotocol brironex-relay.v1) carries text frames, each one JSON control
 * message ({"type": "hello" | "open" | "opened" | "open_failed" | "credit" | "close" | "closed"}),
 * and binary frames, each a channel's data after its id as four big-endian bytes (FrameChannel,
 * RelayListener, ChannelMultiplexer, FlowControlledByteChannel). A channel is a byte stream to the
 * desktop that carries JSON-RPC 2.0, one object a line (RpcClient), kept by a RemoteSession.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import org.json.JSONArray
import org.json.JSONObject

/** A byte stream: TunnelServer, RpcClient and RemoteSession use it, a relay channel is one. */
interface ByteChannel {
    suspend fun write(data: ByteArray)

    suspend fun read(): ByteArray

    fun close()
}

/** One websocket frame of the relay. */
sealed interface Frame

/** A text frame: a control message as JSON text. */
open class StringEvent(@JvmField val text: String) : Frame {
    constructor(json: JSONObject) : this(json.toString())

    val json: JSONObject get() = JSONObject(text)
}

typealias ControlFrame = StringEvent

/** A binary frame: the channel id in the first four bytes (unsigned, big-endian), then its data. */
class BinaryFrame(@JvmField val data: ByteArray) : Frame {
    val channelId: Long
        get() {
            if (data.size < 4) throw ServiceException("invalid_frame")
            return (0 until 4).fold(0L) { id, index -> (id shl 8) or (data[index].toLong() and 0xff) }
        }

    val payload: ByteArray get() = data.copyOfRange(4, data.size)
}

/** The limits that the relay's hello fixes for every channel. */
class HelloInfo(val maxPayload: Int, val windowSize: Int)

class AlreadyClosedException : IllegalStateException("closed")

fun encodeChannelFrame(channelId: Long, data: ByteArray): ByteArray {
    val header = ByteArray(4) { index -> (channelId shr (24 - 8 * index)).toByte() }
    return header + data
}

fun openChannelMessage(requestId: String, name: String): JSONObject =
    JSONObject().put("type", "open").put("request_id", requestId).put("target", name)

fun channelCloseMessage(channelId: Long, reason: String): JSONObject =
    JSONObject().put("type", "close").put("channel", channelId).put("reason", reason)

suspend fun FrameChannel.receiveFrame(): Frame = queue.receive()

internal fun FlowControlledByteChannel.handleIncomingFrame(frame: BinaryFrame, maxPayload: Int, windowSize: Int) =
    receiveData(frame.payload)

object RelayLink {
    /** FrameChannel's non-suspending hand-over of an incoming frame; false when the queue is full or closed. */
    @JvmStatic
    fun offer(queue: Channel<Frame>, frame: Frame): Boolean = queue.trySend(frame).isSuccess
}

/**
 * Where a RemoteSession or a remote-desktop session connects: the relay websocket, its bearer
 * headers and the desktop to open there, with the desktop's name and whether it is online as the
 * device list gave them.
 */
class ClientHello(
    val url: String,
    val headers: Map<String, String>,
    val desktopId: String,
    val online: Boolean = true,
    val name: String = "",
)

/**
 * The credentials a RemoteSession or ConnectionRegistry authenticates with (cli.authenticate),
 * issued for one desktop and account; refreshInMs and expiresAt (epoch ms) time their renewal.
 */
class DeviceInfoResponse(
    val auid: String,
    val accessToken: String,
    val deviceId: String,
    val sessionId: String,
    val refreshInMs: Long? = null,
    val accountId: String? = null,
    val expiresAt: Long? = null,
)

class RemoteSessionStatusEvent(val status: String, val url: String, val detail: String? = null, val reason: String? = null)

/**
 * A route to a desktop: its first channel (the endpoint of an RPC client), the desktop it goes to,
 * and how to open another channel there.
 */
class ClientFactory(
    val channel: ByteChannel?,
    val target: String = "",
    val openChannel: (suspend () -> ByteChannel?)? = null,
) {
    val endpoint: ByteChannel get() = channel ?: throw ServiceException("remote_connection_closed")
}

/**
 * A remote-desktop session that the desktop opened (remoteDesktop.open): its id, where the viewer
 * loads it through the tunnel, the line that opens a stream of it, and when it expires.
 */
class ExpiryTimer(val id: String, val path: String, val token: String, val expiresAt: Long) {
    val key: String get() = id

    val message: String get() = JSONObject().put("type", "stream").put("session_id", id).put("token", token).toString()

    companion object {
        /** Reads {"session_id", "path", "token", "expires_in" (seconds)}; anything else is an invalid session. */
        fun fromResponse(now: Long, opened: Any?): ExpiryTimer {
            val reply = opened as? JSONObject
            val id = reply?.optString("session_id").orEmpty()
            val path = reply?.optString("path").orEmpty()
            val token = reply?.optString("token").orEmpty()
            val expiresIn = reply?.optLong("expires_in") ?: 0L
            if (id.isEmpty() || !path.startsWith("/") || token.isEmpty() || expiresIn <= 0) {
                throw ServiceException("invalid_desktop_session")
            }
            return ExpiryTimer(id, path, token, now + expiresIn * 1000)
        }
    }
}

/** CoroutineTask's name for it (pollConnectionEvent waits for its expiry). */
typealias ConnectionEvent = ExpiryTimer

/** A request for a remote-desktop session while it connects; a newer one for the same id supersedes it. */
class PendingCall(val requestId: String) {
    lateinit var job: Job
    var superseded = false
}

/** A remote-desktop session the viewer can load: url is the local tunnel's address of it. */
class ConnectedSession(val id: String, val expiresAt: Long, val requestId: String, val name: String, val url: String)

/** RemoteRelayManager's and RemoteAccessCoroutine2's name for the link: its members are RemoteSession's. */
typealias DesktopConnection = RemoteSession

/** A child session with the job that forwards its messages. */
class sharedRemoteMethods(val session: RemoteSession, val job: Job)

/** A failed connect keeps its cause's code, so callers still tell desktop_offline and the like apart. */
fun RemoteConnectException(cause: Exception): ServiceException =
    cause as? ServiceException ?: ServiceException("remote_connection_failed", cause)

class RemoteModelException(val code: Int?, message: String) : Exception(message)

object RemoteProtocol {
    /** A remoteWeb.invoke call: the channel and its args travel as a JSON string under "data". */
    fun invocation(channel: String, args: JSONArray): JSONObject =
        JSONObject().put("data", JSONObject().put("channel", channel).put("args", args).toString())
}

/**
 * The decoder of an encrypted tunnel's responses (TunnelServer option 0x20). No tunnel here is
 * made encrypted (the streams' pinned TLS is not in the build), so it hands the bytes on as they are.
 */
class RequestBuilder(val baseUrl: String?) {
    fun parseHttpResponse(data: ByteArray): ByteArray = data
}
