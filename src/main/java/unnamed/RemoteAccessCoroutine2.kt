/*
 * Ties remote-access calls on a DesktopConnection to a generation number, re-checking it with
 * checkGeneration after suspending work so results from a replaced connection are not stored or
 * returned.
 */
package unnamed

import kotlinx.coroutines.withContext

class RemoteAccessCoroutine2(private val connection: DesktopConnection) {

    /**
     * pendingAuth is assigned only after the generation check returns, and every exception is
     * rethrown after cleanup.
     */
    suspend fun connectSession(generation: Long, token: String) = try {
        val session = connection.connector(token)
        connection.checkGeneration(generation)
        connection.pendingAuth = session
        session
    } catch (e: Exception) {
        // Drop the pending authorization when remote access was turned off for the current connection
        if (generation == connection.generation) {
            val desktopException = e as? DesktopException
            if (desktopException?.code == "remote_access_disabled") {
                connection.pendingAuth = null
            }
        }
        throw e
    }

    suspend fun startAction(client: RpcClient, generation: Long) {
        withContext(connection.dispatcher, RemoteAccessAction(connection, generation, client))
    }

    suspend fun <T> watchSession(generation: Long, block: suspend (RpcClient) -> T): T {
        val client = DesktopConnection.awaitClient(connection)
        // Checked before and after block because both the client wait and block suspend.
        connection.checkGeneration(generation)
        val result = block(client)
        connection.checkGeneration(generation)
        return result
    }
}
