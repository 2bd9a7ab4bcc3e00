/*
 * The app's access to the paired desktop, made once per process on first use (BrironexApp.
 * remoteAccess). The relay link itself (RemoteRelayManager with its DeviceLinkManager and
 * RelayClient) is not in the build yet: no link stands, so isConnected is false and a desktop
 * request ends in remote_connection_closed. What the main screen keeps here stands without it:
 * the Coremio entry's generation, key and availability, and the activities listening for the
 * desktop's entry events.
 */
package unnamed

import android.app.Activity
import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject

class RemoteAccess(val app: Application) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    var entryGeneration = 0
    var entryKey: Pair<String, String?>? = null
    val entryAvailable = MutableStateFlow(false)
    private val entryListeners = LinkedHashMap<Activity, Pair<String?, (CoremioEntryEvent) -> Unit>>()

    /** Whether the relay link to the bound desktop stands; the link sets it. */
    val isActive = MutableStateFlow(false)

    fun isConnected(): Boolean = isActive.value

    /** Sends one call to the desktop over the relay link; without a link it is closed. */
    suspend fun sendRequest(desktopId: String, method: String, params: String, timeoutMs: Long): Any =
        throw ServiceException("remote_connection_closed")

    /** The relay link hands each entry event to the listener registered for the activity. */
    fun listenCoremioEntry(activity: Activity, account: String?, listener: (CoremioEntryEvent) -> Unit) {
        entryListeners[activity] = Pair(account, listener)
    }

    fun detachActivity(activity: Activity) {
        entryListeners.remove(activity)
    }

    /**
     * Subscribes the desktop's Coremio channels; the entry counts as available once the desktop
     * took the subscription, unless a newer check or another account and desktop came meanwhile.
     */
    suspend fun checkEntry(generation: Int, account: String, desktopId: String, activity: Activity) {
        val params = JSONObject().put("channels", JSONArray(ChatProtocol.channels)).toString()
        val taken = try {
            sendRequest(desktopId, "remoteWeb.listen", params, 10_000L)
            true
        } catch (error: ServiceException) {
            Logger2.w("coremio_entry_listen_failed: ${error.code}")
            false
        }
        if (generation == entryGeneration && entryKey == Pair(account, desktopId) && !activity.isDestroyed) {
            entryAvailable.value = taken
        }
    }

    /**
     * Hands a shared link to the bound desktop to ingest ("mainAPI.ingestUrl" over remoteWeb.invoke,
     * whose channel and args travel as a JSON string under "data", and whose reply does too).
     */
    suspend fun sendSharedLink(request: SharedLinkRequest): Boolean {
        val url = request.url
        val title: String? = request.title
        return try {
            // A null or blank title is left out rather than sent as an empty field.
            val entry = JSONObject().apply {
                put("url", url)
                title?.takeIf { it.isNotBlank() }?.let { put("title", it) }
            }
            val desktopId = ChatHub.Companion.getInstance(app).bindingState()
                .optJSONObject("desktop_binding")?.optString("desktop_device_id").orEmpty()
            if (desktopId.isBlank()) throw ServiceException("desktop_unbound")
            val call = JSONObject().put("channel", "mainAPI.ingestUrl").put("args", JSONArray().apply { put(entry) })
            val reply = sendRequest(desktopId, "remoteWeb.invoke", JSONObject().put("data", call.toString()).toString(), 30_000L)
            // A response that is that is not a JSON string fails this cast. The generic catch below turns
            // that into false.
            val response = JSONObject(JSONObject(reply as String).getString("data"))

            val data = response.optJSONObject("data")
            val statusCode = response.optInt("code")
            // The result is true only for code 200 with status "completed" or "queued", or for
            // "skipped" with a non-null duplicateOfUrl. For example, {code:200,
            // data:{status:"skipped"}} gives false.
            statusCode == 200 && when (data?.optString("status")) {
                "completed",
                "queued",
                -> true

                "skipped" -> data.has("duplicateOfUrl") && !data.isNull("duplicateOfUrl")
                else -> false
            }
        } catch (cancellation: kotlinx.coroutines.CancellationException) {
            // Cancellation is rethrown before the generic catch so coroutine cancellation
            // propagates instead of being reported as a false result.
            throw cancellation
        } catch (_: Exception) {
            false
        }
    }
}
