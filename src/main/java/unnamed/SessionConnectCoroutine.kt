/*
 * Opens the signaling link for one session and returns its client once the session is linked. It
 * disconnects any old transport and stores a new ReconnectController as the connection's transport
 * before connecting. After each suspending step it checks the generation again. On success it
 * publishes the socket and session, attaches a close handler, resets the retry delay and flushes
 * queued messages. On failure it detaches the handler, reports the close and may schedule a
 * reconnect.
 */
package unnamed

import java.util.concurrent.CancellationException

class SessionConnectCoroutine(private val generation: Long, private val connection: RemoteConnection, private val sessionId: String) {
    suspend operator fun invoke(): RpcClient {
        var reconnect = true
        var conn: ConnectionHolder? = null
        try {
            connection.transport?.disconnect()
            val t = ReconnectController(connection.scope, connection.pendingAuth,
                RemoteAccessCoroutine2(generation, connection, sessionId, null),
                DesktopConnector(generation, connection, sessionId, null),
                NoteDatabaseFunction(17)
            ).also { connection.transport = it }
            // A wrapped failure is unwrapped and closes the session without scheduling a reconnect
            conn = try {
                t.connect()
            } catch (wrapped: WrappedException) {
                reconnect = false
                throw wrapped.cause!!
            }
            val sig = conn.signaling
            // The generation is checked again after connect and after listen, because both suspend
            // and a newer attempt may have started meanwhile.
            connection.checkGeneration(generation)
            // Listen is sent only when there are channel ids or a non-empty per-id channel list,
            // with a 60000 ms timeout.
            if (connection.channelIds.isNotEmpty() || connection.channelsById.values.any { it.isNotEmpty() })
                sig.call("remoteWeb.listen",
                    RemoteConnection.channelsToJson(connection), 60000L)
            connection.checkGeneration(generation)
            if (sig.isFailed) throw ServiceException("remote_connection_closed")
            connection.activeSocket = sig; connection.currentSession = conn
            sig.closeHandler = FileTaskFunction(connection, generation, sig, sessionId)
            // isFailed is checked again after the handler is attached, so a close that happened
            // before attachment still fails this attempt.
            if (sig.isFailed) throw ServiceException("remote_connection_closed")
            connection.retryDelay = 1000L; conn.channel?.let { connection.scheduleTimeout(it, sig, generation) }
            connection.emitEvent(CoremioEntryEvent("linked", sessionId))
            // Queued messages are emitted in order right after ready is set, then the queue is
            // emptied.
            conn.ready = true; conn.pending.forEach { msg ->
                connection.emitEvent(CoremioEntryEvent("event", sessionId, msg))
            }; conn.pending.clear(); return sig
        } catch (error: Exception) {
            conn?.signaling?.closeHandler = null
            conn?.let { RpcClient.onConnectionClosed(it.signaling) }
            // Shared state is changed only if no newer generation has taken over, and cancellation
            // emits no closed event and schedules no reconnect.
            if (generation == connection.generation) {
                connection.activeSocket = null
                if (error !is CancellationException) {
                    connection.emitEvent(CoremioEntryEvent("closed", sessionId, error = (error as? ServiceException)?.code ?: "remote_connection_failed"))
                    if (reconnect) RemoteConnection.scheduleReconnect(connection)
                }
            }
            throw error
        } finally {
            // connectJob is cleared only by the attempt that still owns the current generation.
            if (generation == connection.generation) connection.connectJob = null
        }
    }
}
