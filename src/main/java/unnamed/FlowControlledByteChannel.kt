/*
 * Carries one byte stream over a shared ChannelMultiplexer, with credit-based flow control in both
 * directions. Writers spend availableCredit in frames no larger than maxFrameSize and wait on
 * creditChannel until a "credit" control message refills it. Incoming frames are queued in
 * dataChannel, and read returns credit to the peer in batches. All counters and the error are kept
 * under lock, and fail is the single path that records the first error, wakes blocked readers and
 * writers, and detaches the channel from the connection.
 */
package unnamed

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

internal class FlowControlledByteChannel(
    private val connection: ChannelMultiplexer,
    private val channelId: Long,
    private val maxFrameSize: Int,
    private val windowSize: Int,
) : ByteChannel {
    /**
     * Guards the credit counters, error and closedByPeer; no suspending call is made while it is
     * held.
     */
    private val lock = Any()
    /**
     * Serializes whole write calls, so the chunks of two concurrent writes never interleave on the
     * wire.
     */
    private val queue = Mutex()
    /**
     * Conflated, so several grants that arrive while no writer waits collapse into one wake-up;
     * the writer rereads availableCredit after waking.
     */
    private val creditChannel = Channel<Unit>(Channel.CONFLATED)
    private val dataChannel = Channel<ByteArray>(Channel.UNLIMITED)
    private var availableCredit = windowSize.toLong()
    /**
     * Bytes accepted from the peer and not yet credited back; receiveData keeps this at or below
     * windowSize.
     */
    private var bytesReceived = 0L
    private var pendingCredit = 0L
    private var error: Exception? = null
    private var closedByPeer = false

    override suspend fun write(data: ByteArray) = queue.withLock {
        var offset = 0
        while (offset < data.size) {
            currentCoroutineContext().ensureActive()
            // Reserves credit before sending: with credit 100, maxFrameSize 64 and 300 bytes left,
            // the amount is 64 and 36 credit remains. A stored error is rethrown here, so writers
            // stop once the channel has failed.
            val amount = synchronized(lock) {
                error?.let { throw it }
                minOf(
                    availableCredit,
                    maxFrameSize.toLong(),
                    (data.size - offset).toLong(),
                ).toInt().also { availableCredit -= it.toLong() }
            }
            if (amount == 0) {
                // No credit left: wait until the peer grants more.
                creditChannel.receive()
            } else {
                try {
                    connection.sendMessage(BinaryFrame(encodeChannelFrame(channelId, data.copyOfRange(offset, offset + amount))))
                } catch (exception: Exception) {
                    // Records the send failure so that other readers and writers stop too, then
                    // rethrows it to this caller.
                    fail(exception, true)
                    throw exception
                }
                offset += amount
            }
        }
    }

    override suspend fun read(): ByteArray {
        val data = dataChannel.receive()
        // With windowSize 64 the threshold is 16, so reads of 10 and then 8 bytes make
        // pendingCredit 18. That sends 18 bytes of credit and lowers bytesReceived by 18.
        val credit = synchronized(lock) {
            error?.let { throw it }
            pendingCredit += data.size
            // Credit is returned to the peer once a quarter of the window has been consumed.
            val threshold = maxOf(1, windowSize / 4)
            // Returns from read itself, leaving the credit for a later batch.
            if (pendingCredit < threshold) return data
            pendingCredit.also {
                bytesReceived -= it
                pendingCredit = 0
            }
        }
        try {
            connection.sendMessage(StringEvent(
                JSONObject()
                    .put("type", "credit")
                    .put("channel", channelId)
                    .put("bytes", credit)
                    .toString(),
            ))
        } catch (exception: Exception) {
            fail(exception, true)
            throw exception
        }
        return data
    }

    fun handleControlMessage(message: JSONObject) {
        when (message.optString("type")) {
            "credit" -> {
                // A missing or non-numeric bytes field becomes -1 and fails the range check, as
                // does any grant that would push credit above the window.
                val bytes = message.optLong("bytes", -1)
                val valid = synchronized(lock) {
                    val valid = bytes in 1..windowSize.toLong() &&
                        availableCredit + bytes <= windowSize
                    if (valid) availableCredit += bytes
                    valid
                }
                if (valid) creditChannel.trySend(Unit) else fail(ServiceException("flow_control"), true)
            }
            "closed" -> {
                // Set before fail runs, so no close is sent back to a peer that has already
                // closed.
                synchronized(lock) { closedByPeer = true }
                fail(ServiceException(message.optString("code", "closed")), true)
            }
        }
    }

    override fun close() {
        fail(ServiceException("closed"), true)
    }

    /**
     * Accepts only frames that fit both the frame size and the remaining receive window, so a peer
     * that ignores credit fails the channel. Frames that arrive after an error are dropped
     * silently.
     */
    fun receiveData(data: ByteArray) {
        val valid = synchronized(lock) {
            if (error != null) return
            val valid = data.size <= maxFrameSize && bytesReceived + data.size <= windowSize
            if (valid) bytesReceived += data.size
            valid
        }
        if (valid) dataChannel.trySend(data) else fail(ServiceException("flow_control"), true)
    }

    /**
     * Only the first call has an effect; later errors are ignored.
     */
    internal fun fail(exception: Exception, notifyPeer: Boolean) {
        val shouldNotify = synchronized(lock) {
            if (error != null) return
            error = exception
            notifyPeer && !closedByPeer
        }
        // Closing both channels makes a reader waiting in receive, or a writer waiting for credit,
        // resume with the exception.
        dataChannel.close(exception)
        creditChannel.close(exception)
        // If this was the last channel, no opens are pending and the connection has not failed,
        // the whole connection is shut down instead of a per-channel close being sent.
        val shouldStop = synchronized(connection.lock) {
            connection.channels.remove(channelId)
            connection.failure == null &&
                connection.channels.isEmpty() &&
                connection.pendingOpens.isEmpty()
        }
        if (shouldStop) {
            connection.shutdown(ServiceException("closed"))
        } else if (shouldNotify) {
            // Launched on the connection's scope because fail does not suspend and may run inside
            // receiveData or handleControlMessage.
            connection.scope.launch {
                ChannelCloseSender(connection, channelId, "closed")()
            }
        }
    }
}
