/*
 * Binds an ephemeral loopback port and, for each accepted socket, gets a ByteChannel from handler
 * and pumps bytes both ways with two coroutines. listen must be called once: it binds, starts a
 * watcher that calls close when the scope is cancelled, and runs the accept loop. Each connection
 * is stored in connections under an increasing id with its socket, channel and jobs. Whichever
 * relay ends first calls closeConnection, whose map removal makes teardown and permit release
 * happen once; close tears down the server socket, every connection and the supervisor job.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicLong

/**
 * Loopback TCP server that relays every accepted local connection through a [ByteChannel].
 */
class TunnelServer(
    parentScope: CoroutineScope,
    private val handler: suspend () -> ByteChannel,
    private val reporter: (String, Throwable) -> Unit,
    options: Int,
) {

    /** I/O state of one accepted local connection. */
    private class ConnectionState(
        val socket: Socket,
        @Volatile var channel: ByteChannel? = null,

        /** Jobs working on this connection; cancelled when it is closed. */
        val jobs: MutableSet<Job> = mutableSetOf(),
    )

    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    /** When set, data coming back from the channel is passed through a [RequestBuilder] before it is written. */
    private val encrypted: Boolean = (options and 0x20) != 0

    /**
     * Null when bit 0x40 of options is set; the same null also removes the connection limit and is
     * passed to each RequestBuilder.
     */
    private val baseUrl: String? = if ((options and 0x40) != 0) null else "http://127.0.0.1"

    /**
     * A SupervisorJob child of the parent's job: cancelling the parent cancels the tunnel, while
     * one failing relay does not cancel its siblings.
     */
    private val tunnelJob = SupervisorJob(parentScope.coroutineContext[Job])
    private val scope = CoroutineScope(parentScope.coroutineContext + tunnelJob + ioDispatcher)

    @Volatile private var serverSocket: ServerSocket? = null
    @Volatile private var closed = false
    private val connections = ConcurrentHashMap<Long, ConnectionState>()

    /**
     * Null means no limit on concurrent connections.
     */
    private val connectionLimit: Semaphore? = if (baseUrl != null) Semaphore(MAX_CONCURRENT_CONNECTIONS) else null
    private val nextId = AtomicLong()

    fun close() {
        // Repeated calls return here.
        if (closed) return
        closed = true
        runCatching {
            serverSocket?.close()
        }
        serverSocket = null
        closeAllConnections()
        tunnelJob.cancel()
    }

    fun closeAllConnections() {
        connections.keys.toList().forEach { closeConnection(it) }
    }

    /** Closes one local connection: socket, channel, its jobs, and returns its semaphore permit. */
    fun closeConnection(id: Long) {
        // remove yields null for an id already closed, so the second relay's finally does nothing
        // and the permit is released only once per acquired slot.
        val state = connections.remove(id) ?: return
        runCatching {
            state.socket.close()
        }
        state.channel?.close()
        // Jobs are copied under the lock and cancelled outside it; cancelling the relay that is
        // itself running this finally is harmless.
        synchronized(state.jobs) {
            state.jobs.toList()
        }.forEach { it.cancel() }
        connectionLimit?.release()
    }

    /** Binds the server socket and returns the port it listens on. */
    suspend fun listen(): Int {
        // Port 0 lets the OS pick a free port; backlog 50; only the loopback interface is bound.
        val socket = withContext(ioDispatcher) { ServerSocket(0, 50, InetAddress.getLoopbackAddress()) }
        // After close or on a second call, the new socket is closed and CancellationException is
        // thrown.
        if (closed || serverSocket != null) {
            runCatching { socket.close() }
            throw CancellationException("Tunnel closed")
        }

        serverSocket = socket

        // Tears the tunnel down once its scope is cancelled.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // UNDISPATCHED runs up to awaitCancellation at once, so the finally is armed before
            // listen returns.
            try {
                awaitCancellation()
            } finally {
                close()
            }
        }

        // Accept loop; ends when the server socket is closed.
        scope.launch {
            while (!closed) {
                val accepted =
                    try {
                        withContext(ioDispatcher) { socket.accept() }
                    } catch (_: Exception) {
                        // Closing serverSocket makes accept throw, which ends the loop.
                        break
                    }
                acceptConnection(accepted)
            }
        }

        return socket.localPort
    }

    private fun acceptConnection(socket: Socket) {
        if (closed) {
            runCatching { socket.close() }
            return
        }
        // Refuse instead of queueing once the limit is reached.
        val semaphore = connectionLimit
        // tryAcquire never blocks; with 8 connections open a ninth is closed immediately.
        if (semaphore != null && !semaphore.tryAcquire()) {
            runCatching { socket.close() }
            return
        }
        val id = nextId.incrementAndGet()
        val state = ConnectionState(socket = socket)
        // Registered before the relays start, so their connections[id] checks see it.
        connections[id] = state
        socket.tcpNoDelay = true

        val inbound = scope.launch {
            // A channel that cannot be opened (the desktop off line, the relay gone) ends the
            // local connection, as a failed relay does.
            val channel = try {
                handler()
            } catch (e: Exception) {
                if (e !is CancellationException && connections[id] != null) reporter("tunnel_request", e)
                closeConnection(id)
                return@launch
            }
            state.channel = channel
            // The outbound relay starts only once the channel exists; both jobs go into state.jobs
            // so closeConnection cancels them.
            val outbound = scope.launch { relayOutbound(id, socket, channel) }
            synchronized(state.jobs) { state.jobs.add(outbound) }
            relayInbound(id, socket.getInputStream(), channel)
        }
        synchronized(state.jobs) { state.jobs.add(inbound) }
    }

    /** Local socket to channel. */
    private suspend fun relayInbound(id: Long, input: InputStream, channel: ByteChannel) {
        try {
            val buffer = ByteArray(TUNNEL_BUFFER_SIZE)
            while (true) {
                val bytesRead = withContext(ioDispatcher) { input.read(buffer) }
                if (bytesRead < 0) break
                // copyOf gives the channel an exact-length array separate from buffer, which the
                // next read overwrites.
                channel.write(buffer.copyOf(bytesRead))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Errors are reported only while the connection is still registered; after
            // closeConnection removed it, a failure is the expected result of the closed socket or
            // channel.
            if (connections[id] != null) {
                reporter("tunnel_request", e)
            }
        } finally {
            closeConnection(id)
        }
    }

    /** Channel to local socket, decoding first when [encrypted] is set. */
    private suspend fun relayOutbound(id: Long, socket: Socket, channel: ByteChannel) {
        try {
            val output = socket.getOutputStream()
            // One decoder per connection, so its state is never shared.
            val decoder = if (encrypted) RequestBuilder(baseUrl) else null
            while (true) {
                // The loop ends only through an exception or cancellation.
                val raw = channel.read()
                val data = if (decoder != null) decoder.parseHttpResponse(raw) else raw
                // Empty results, such as a decoder returning nothing, are not written.
                if (data.isNotEmpty()) {
                    withContext(ioDispatcher) {
                        output.write(data)
                    }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (connections[id] != null) {
                reporter("tunnel_response", e)
            }
        } finally {
            closeConnection(id)
        }
    }

    private companion object {
        private const val MAX_CONCURRENT_CONNECTIONS = 8
        private const val TUNNEL_BUFFER_SIZE = 64 * 1024
    }
}
