/*
 * Multiplexes many flow-controlled byte channels over one frame transport. A reader coroutine
 * pulls frames forever: binary frames go to the channel whose id they carry, and control frames go
 * to dispatchMessage. A hello message must arrive first, because it fixes the payload and window
 * limits. openChannel registers a request id, sends an open message and waits for "opened" or
 * "open_failed" to settle it. The maps and failure are guarded by lock, and any read or send error
 * funnels into shutdown, which fails everything once and reports through onClosed.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.UUID
import org.json.JSONObject

internal class ChannelMultiplexer(
    private val transport: FrameChannel,
    internal val scope: CoroutineScope,
    private val onClosed: (ChannelMultiplexer) -> Unit,
) {

    /**
     * Guards pendingOpens, channels and failure; deferred completions and channel callbacks run
     * outside it.
     */
    internal val lock = Any()
    private val handshake = CompletableDeferred<HelloInfo>()
    /**
     * Maps an open request id to the caller waiting in openChannel; entries leave on reply,
     * timeout, error or shutdown.
     */
    internal val pendingOpens = mutableMapOf<String, CompletableDeferred<FlowControlledByteChannel>>()
    internal val channels = mutableMapOf<Long, FlowControlledByteChannel>()
    /**
     * Set only by the first shutdown; non-null means closed, and sendMessage rethrows it.
     */
    internal var failure: Exception? = null

    /**
     * Declared after the state above because properties initialize in declaration order and the
     * loop reads that state. Any exception thrown in the loop, including unknown_channel and
     * invalid_hello, ends the loop and shuts the multiplexer down.
     */
    private val job: Job = scope.launch(start = CoroutineStart.LAZY) {
        try {
            while (true) {
                val frame = transport.receiveFrame()
                when (frame) {
                    is BinaryFrame -> {
                        // Binary frames before hello count as a protocol error; afterwards they
                        // use its limits.
                        if (!handshake.isCompleted) throw WebMultiplexException("invalid_hello")
                        val hello = handshake.getCompleted()
                        synchronized(lock) { channels[frame.channelId] }
                            ?.handleIncomingFrame(frame, hello.maxPayload, hello.windowSize)
                            ?: throw WebMultiplexException("unknown_channel")
                    }

                    is ControlFrame -> dispatchMessage(frame.json)
                }
            }
        } catch (e: Exception) {
            shutdown(e)
        }
    }
            .also { it.start() }

    private fun dispatchMessage(msg: JSONObject) {
        val type = msg.optString("type")
        if (type == "hello") {
            val maxPayload = msg.optInt("max_payload")
            val windowSize = msg.optInt("initial_window")
            // Accepts only a first hello with protocol 1, a positive max_payload, a window of at
            // least one payload and a positive max_channels. optInt yields 0 for a missing field,
            // so that field fails. Example: max_payload 16384 with initial_window 65536 passes,
            // but with 8192 it fails.
            if (
                !(!handshake.isCompleted &&
                        msg.optInt("protocol") == 1 &&
                        maxPayload > 0 &&
                        windowSize >= maxPayload &&
                        msg.optInt("max_channels") > 0)
            ) {
                throw WebMultiplexException("invalid_hello")
            }
            handshake.complete(HelloInfo(maxPayload, windowSize))
            return
        }
        // Any other control message before hello counts as a protocol error.
        if (!handshake.isCompleted) throw WebMultiplexException("invalid_hello")
        when (type) {
            "open_failed" -> synchronized(lock) {
                // An unknown request id, such as one that already timed out, is ignored.
                pendingOpens.remove(msg.optString("request_id"))
            }
                ?.completeExceptionally(WebMultiplexException(msg.optString("code", "open_failed")))

            "opened" -> {
                // The default of -1 makes a missing id fail the range check below.
                val id = msg.optLong("channel", -1)
                val requestId = msg.optString("request_id")
                val hello = handshake.getCompleted()
                val opened = synchronized(lock) {
                    pendingOpens.remove(requestId)?.let { deferred ->
                        // channel ids are non-zero unsigned 32-bit values
                        val channel = if (
                            id in 1L until 4294967296L &&
                            id !in channels
                        ) {
                            FlowControlledByteChannel(this, id, hello.maxPayload, hello.windowSize)
                                .also { channels[id] = it }
                        } else {
                            null
                        }
                        deferred to channel
                    }
                }
                // With no waiting request, for example after a timeout, a valid id is closed on
                // the peer from a new coroutine, since this function cannot suspend.
                val (deferred, channel) = opened ?: run {
                    if (id in 1L until 4294967296L) {
                        scope.launch {
                            sendMessage(ControlFrame(channelCloseMessage(id, "internal_channel_error")))
                        }
                    }
                    return
                }
                if (channel == null) {
                    deferred.completeExceptionally(WebMultiplexException("invalid_frame"))
                } else if (!deferred.complete(channel)) {
                    channel.close()
                }
            }

            else -> {
                val id = msg.optLong("channel", -1)
                // Messages for unknown or non-positive ids are dropped.
                if (id > 0) synchronized(lock) { channels[id] }?.handleControlMessage(msg)
            }
        }
    }

    internal fun shutdown(e: Exception) {
        val pending: List<CompletableDeferred<FlowControlledByteChannel>>
        val open: List<FlowControlledByteChannel>
        synchronized(lock) {
            // Runs only once; later errors are ignored and the first one is kept.
            if (failure != null) return
            failure = e
            pending = pendingOpens.values.toList()
            pendingOpens.clear()
            open = channels.values.toList()
            channels.clear()
        }
        handshake.completeExceptionally(e)
        pending.forEach { it.completeExceptionally(e) }
        // No close frames are sent because the transport is being failed.
        open.forEach { it.fail(e, notifyPeer = false) }
        transport.fail(WebMultiplexException("closed"))
        job.cancel()
        onClosed(this)
    }

    suspend fun openChannel(name: String): FlowControlledByteChannel {
        val requestId = UUID.randomUUID().toString()
        val deferred = CompletableDeferred<FlowControlledByteChannel>()
        synchronized(lock) {
            if (failure != null) throw AlreadyClosedException()
            pendingOpens[requestId] = deferred
        }
        return try {
            // The 30-second limit covers both the send and the wait. A null result reports
            // hello_timeout if hello never arrived.
            withTimeoutOrNull(30000L) {
                sendMessage(ControlFrame(openChannelMessage(requestId, name)))
                deferred.await()
            } ?: throw WebMultiplexException(if (handshake.isCompleted) "open_timeout" else "hello_timeout")
        } catch (e: Throwable) {
            synchronized(lock) { pendingOpens.remove(requestId) }
            // A channel may have been delivered just as the wait failed, so it is closed.
            // runCatching absorbs getCompleted throwing for an exceptional result.
            if (deferred.isCompleted && !deferred.isCancelled) {
                runCatching { deferred.getCompleted().close() }
            }
            // If nothing is open or pending after a failed open, the multiplexer closes itself.
            val idle = synchronized(lock) {
                failure == null && channels.isEmpty() && pendingOpens.isEmpty()
            }
            if (idle) {
                shutdown(WebMultiplexException("closed"))
            }
            throw e
        } finally {
            // Also clears the entry after a successful open.
            synchronized(lock) { pendingOpens.remove(requestId) }
        }
    }

    suspend fun sendMessage(frame: Frame) {
        synchronized(lock) { failure }?.let { throw it }
        try {
            transport.sendFrame(frame)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            shutdown(e)
            throw e
        }
    }
}
