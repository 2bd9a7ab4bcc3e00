/*
 * A byte channel over a socket in which each send and receive runs its blocking action as a
 * coroutine in the given scope, while the caller suspends on a cancellable continuation until that
 * job completes. close shuts the socket.
 */
package unnamed

import java.net.InetSocketAddress
import java.net.Socket
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class SocketTransport(@JvmField val socket: Socket, @JvmField val scope: CoroutineScope) : ByteChannel {

    /** Connects the socket to host and port (RelayClient.connectSocket bounds it with a timeout). */
    suspend fun connect(host: String, port: Int) {
        awaitIo { socket.connect(InetSocketAddress(host, port)) }
    }

    override suspend fun write(data: ByteArray) {
        // Writes all bytes without flushing.
        awaitIo { socket.getOutputStream().write(data) }
    }

    override suspend fun read(): ByteArray = awaitIo {
        // The bytes that one read of the socket gives; the end of the stream closes the channel.
        val buffer = ByteArray(16384)
        val count = socket.getInputStream().read(buffer)
        if (count < 0) throw ServiceException("remote_connection_closed")
        buffer.copyOf(count)
    }

    suspend fun <T> awaitIo(action: () -> T): T = suspendCancellableCoroutine { continuation ->
        // Cancelling the caller closes the socket, which ends an action blocked in it. The launched
        // job resumes the caller with the action's result or failure.
        continuation.invokeOnCancellation { close() }
        scope.launch(Dispatchers.IO) {
            try {
                continuation.resume(action())
            } catch (e: Throwable) {
                continuation.resumeWithException(e)
            }
        }.invokeOnCompletion { cause ->
            // A job cancelled with its scope, before or while it ran, fails the caller too.
            if (cause != null && continuation.isActive) continuation.resumeWithException(cause)
        }
    }

    override fun close() {
        try {
            // Any exception from closing the socket is swallowed, so close never throws.
            this.socket.close()
        } catch (unused: Throwable) {
        }
    }
}
