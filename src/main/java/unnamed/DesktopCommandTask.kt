/*
 * Validates a command list for a desktop and sends it over a RemoteConnection, returning the
 * response as a JSON fragment. A request for a desktop other than the active one is run again on
 * that desktop's connection and dispatcher. Sends on one connection are serialized by its request
 * lock.
 */
package unnamed

import kotlinx.coroutines.withContext
import org.json.JSONArray

class DesktopCommandTask(
    private val list: ArrayList<String>,
    private val connection: RemoteConnection,
    private val requester: Any,
    private val expectedDesktopId: String?,
    private val desktopId: String,
    private val requestId: Long
) {

    suspend fun run(): String {
        val remoteRequesters = connection.remoteRequesters

        // Every entry must be non-blank and the requester must be known
        if (list.any { StringUtils.isBlank(it) } ||
            !(remoteRequesters.contains(requester) || connection.localRequesters.contains(requester))
        ) {
            throw ServiceException("invalid_remote_request")
        }

        if (connection.activeDesktopId.length == 0) {
            throw ServiceException("desktop_unbound")
        }

        // With no expected id, desktopId itself must be active, so the forwarding branch below
        // runs only when an expected id matches the active id and desktopId names another desktop.
        if ((expectedDesktopId ?: desktopId) != connection.activeDesktopId) {
            throw ServiceException("desktop_changed")
        }

        if (desktopId != connection.activeDesktopId) {
            // Only remote requesters may be forwarded to the connection of another desktop
            if (!remoteRequesters.contains(requester)) {
                throw ServiceException("invalid_remote_request")
            }
            val target = RemoteConnection.forDesktop(connection, desktopId)
            target.attachRequester(requester)
            return withContext(target.dispatcher) {
                // The nested task uses desktopId as its expected id, so its checks compare against
                // the target connection's active id.
                DesktopCommandTask(list, target, requester, desktopId, desktopId, requestId).run()
            }
        }

        val lock = connection.requestLock
        lock.lock()
        try {
            val generation = connection.generation
            // The generation is read and the list recorded per requester under the request lock,
            // so a concurrent request from the same requester cannot replace the list first.
            connection.requestLists.put(requester, CollectionUtils.copyOf(list))
            connection.beginRequest(generation)
            val response = connection.sendRequest(requestId, desktopId) { connection.awaitResponse(requestId) }
            // Serialize the single value as JSON without the surrounding array brackets
            val result = JSONArray().put(response).toString()
            // For a response "ok", JSONArray gives ["ok"], and the slice keeps "ok" with its
            // quotes.
            return result.substring(1, result.length - 1)
        } finally {
            lock.unlock()
        }
    }
}
