/*
 * Runs one of two passes over a RemoteConnection, chosen by variant. Variant 0 pauses the
 * connection and asks each child in pendingCalls to resubscribe. Any other variant unpauses it,
 * drops the session if the token changed, and otherwise re-watches the socket, pings, and
 * recursively resets each child.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class ConnectionResetCoroutine(private val connection: RemoteConnection, private val variant: Int) {

    private suspend fun resubscribeAll() {
        connection.paused = true
        // Propagate to every child connection
        for (entry in connection.pendingCalls.values.toList()) {
            entry.connection.resubscribe()
        }
    }

    private suspend fun resetConnection() {
        connection.paused = false

        // A token that no longer matches the session means the session is stale. Its state is
        // cleared and the early return skips the ping and the reset of children.
        if (connection.sessionId.isNotEmpty() && connection.tokenProvider() != connection.sessionId) {
            connection.disconnect("remote_connection_closed")
            connection.sessionId = ""
            connection.url = ""
            connection.channelIds.clear()
            connection.channelsById.clear()
            return
        }

        // Watch the active socket again unless it has already failed
        connection.activeSocket?.let { ds ->
            if (!ds.isFailed()) {
                connection.watchSession(ds, connection.generation)
            }
        }
        connection.ping()

        // Reset every child connection on its own dispatcher
        for (entry in connection.pendingCalls.values.toList()) {
            withContext(entry.connection.dispatcher) {
                // Each child is reset with variant 1 on its own dispatcher, so the reset recurses
                // through nested children.
                ConnectionResetCoroutine(entry.connection, 1).invoke(this)
            }
        }
    }

    suspend operator fun invoke(scope: CoroutineScope) {
        when (variant) {
            0 -> resubscribeAll()
            else -> resetConnection()
        }
    }
}
