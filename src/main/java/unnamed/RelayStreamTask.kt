/*
 * Writes note state through the DAO, and handles two relay calls: one sends a newline-terminated
 * payload over a reused or newly opened byte stream, and one sends an access request and flags an
 * offline relay target.
 */
package unnamed

import ai.brironex.data.db.dao.NoteDao
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.atomic.AtomicBoolean

class RelayStreamTask {

    suspend fun runStoreNoteState(dao: NoteDaoImpl, noteId: String, state: String, content: NoteContent) {
        NoteDao.updateNoteStateInternal(dao, noteId, state, content)
    }

    suspend fun runRelayStream(request: RelayStreamRequest, clients: RelayClients): ByteChannelLike {
        val relay = request.relay
        relay.readyGate.invoke()
        // Reuse an already open stream, otherwise open a new one over the relay transport.
        val channel = relay.existingStream?.invoke()
            ?: relayStreamOpener(
                clients.clientFor(RelayConfig.current().endpoint()).transport as WebTransport,
                "brironex-web-stream",
            ).invoke(relay.accessState, relay.options)
        try {
            // The gate runs again once a channel is held, so a failure here goes through the catch
            // and closes the channel.
            relay.readyGate.invoke()
            // The payload is sent as UTF-8 with a trailing newline, e.g. payload "abc" writes the
            // 4 bytes of "abc\n".
            channel.write((relay.payload + "\n").toByteArray(Charsets.UTF_8))
            return channel
        } catch (e: Throwable) {
            // On any failure, including cancellation, the channel is closed before the error is
            // rethrown. Only after a successful write is the open channel handed to the caller,
            // who must then close it.
            channel.close()
            throw e
        }
    }

    suspend fun runAccessRequest(
        state: AccessState,
        client: AccessClient,
        targetOffline: AtomicBoolean,
        monitor: ConnectionMonitor,
    ): AccessResult {
        // The wait is capped at 300 ms. If the monitor has not connected by then, the request is
        // still sent.
        if (state.pending.isNotEmpty()) {
            // Give pending work a short moment before sending the request.
            withTimeoutOrNull(300L) { monitor.awaitConnected() }
        }
        try {
            return client.requester.invoke(state)
        } catch (e: ServiceExceptionLike) {
            // Only this code sets the flag, and nothing here clears it. The exception is rethrown
            // for every code.
            if (e.code == "relay_target_offline") {
                targetOffline.set(true)
            }
            throw e
        }
    }
}
