/*
 * Suspends through up to four steps to produce a ready channel. It fails if the client is closed
 * and records the attempt. It then takes a channel from the factory's openChannel lambda if that
 * gives one, or else dials one with the hello and target. Finally it writes the message followed
 * by a newline and runs the connection's handshake. Labels 1 and 2 mark the open and dial
 * suspensions, 3 the write and 4 the handshake. The handshake's reply is what the body returns.
 */
package unnamed
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import kotlin.coroutines.Continuation

/** Opens or reuses a channel, sends the message line and waits for the handshake. */
class RemoteSendCoroutine(
    @JvmField val client: RpcClient,
    @JvmField val connection: ConnectionRegistry,
    @JvmField val config: String,
    @JvmField val retries: Int,
    @JvmField val clientFactory: ClientFactory,
    @JvmField val challenge: ClientHello,
    @JvmField val packet: ExpiryTimer,
    continuation: Continuation<*>?,
) : CoroutineLambda(1, continuation), Lambda1 {
    @JvmField
    var label: Int = 0

    /**
     * Set before the write and handshake suspensions; only resumes at labels 3 and 4 read it back.
     */
    @JvmField
    var connectionHolder: ByteChannelHolder? = null

    override fun create(continuation: Continuation<*>): Continuation<*> =
        RemoteSendCoroutine(client, connection, config, retries, clientFactory, challenge, packet, continuation)

    override fun invoke(continuation: Any?): Any? =
        (create(continuation as Continuation<*>) as RemoteSendCoroutine).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        var value = result
        val channel: ByteChannelHolder
        when (label) {
            0, 1 -> {
                if (label == 0) {
                    ResultUtils.throwOnFailure(value)
                    if (client.isClosed()) {
                        throw ServiceException("remote_connection_closed", null, null, 6)
                    }
                    connection.recordAttempt(retries, config)
                    val open = clientFactory.openChannel
                    // A missing openChannel is treated like one that returned null, so the code
                    // goes on to dial.
                    if (open == null) {
                        value = null
                    } else {
                        label = 1
                        value = open.invoke(this)
                        if (value === suspended) return suspended
                    }
                } else {
                    ResultUtils.throwOnFailure(value)
                }
                // Uses the factory's channel if it gave one, else dials a new one.
                val reused = value as ByteChannelHolder?
                if (reused != null) {
                    channel = reused
                } else {
                    label = 2
                    value = connection.dialer.invoke(challenge, clientFactory.target, this)
                    if (value === suspended) return suspended
                    channel = value as ByteChannelHolder
                }
            }

            2 -> {
                ResultUtils.throwOnFailure(value)
                channel = value as ByteChannelHolder
            }

            // If the write or the handshake failed, the resume closes the channel before
            // rethrowing.
            3, 4 -> {
                channel = connectionHolder as ByteChannelHolder
                try {
                    ResultUtils.throwOnFailure(value)
                } catch (e: Throwable) {
                    channel.close()
                    throw e
                }
            }

            else -> {
                Errors.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        try {
            // A label below 3 means the channel was just obtained, so the write still has to
            // happen; a resume at 3 skips straight to the handshake.
            if (label < 3) {
                val bytes = (packet.message + "\n").toByteArray(Charsets.UTF_8)
                connectionHolder = channel
                label = 3
                if (channel.write(bytes, this) === suspended) return suspended
            }
            if (label < 4) {
                val handshake = connection.handshake
                val token = packet.token
                val scope = connection.scope
                connectionHolder = channel
                label = 4
                val reply = handshake.invoke(channel, token, scope, this)
                if (reply === suspended) return suspended
                value = reply
            }
            // The result is the handshake's reply, which need not be the same channel the message
            // was written to.
            return value as ByteChannelHolder?
        } catch (e: Throwable) {
            // The channel is not handed out on failure.
            channel.close()
            throw e
        }
    }
}
