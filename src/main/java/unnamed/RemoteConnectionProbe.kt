/*
 * Asks a desktop over the session client whether the coremio chat is connected, optionally
 * subscribing to the chat channels first. The answer is saved as JSON under "known" in the
 * preferences and passed to onResult, unless the session generation changed meanwhile.
 */
package unnamed

import java.util.concurrent.CancellationException
import org.json.JSONArray
import org.json.JSONObject

internal class RemoteConnectionProbe(
    private val listenFirst: Boolean,
    private val session: ChatQueryController,
    private val desktop: String,
    private val expectedGeneration: Int,
    private val account: String,
    private val onResult: (Boolean) -> Unit,
) {
    suspend fun run() {
        val client = session.client
        val connected = try {
            if (listenFirst) {
                client(desktop, "remoteWeb.listen", JSONObject().put("channels", JSONArray(ChatProtocol.channels)), 10_000L)
            }
            val args = ChatProtocol.buildArgs()
            val data = JSONObject().put("data", JSONObject().put("channel", "mainAPI.coremioChat").put("args", args).toString())
            val response = client(desktop, "remoteWeb.invoke", data, 30_000L) as String
            // The "data" field is itself a JSON string. A malformed reply parses to null and
            // counts as not connected.
            val result = try { JSONObject(JSONObject(response).getString("data")) } catch (error: Exception) { null }
            result != null && ChatProtocol.isConnected(result)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // An unsupported desktop is recorded as disconnected. Any other failure is only
            // logged, and nothing is stored or reported.
            if ((error as? ServiceException)?.code == "desktop_unsupported") false else {
                Logger2.w("coremio_entry_read_failed: ${error.message}")
                return
            }
        }
        // Drops the result if the session moved to a new generation during the calls.
        if (expectedGeneration != session.generation) return
        val known = JSONObject().put("account", account).put("desktop", desktop).put("connected", connected).toString()
        session.store.preferences.edit().putString("known", known).apply()
        onResult(connected)
    }
}
