/*
 * The main screen's Coremio entry query: asks the bound desktop, through the app's remote access,
 * whether its Coremio chat is connected (RemoteConnectionProbe), remembers the answer in the
 * entry store and hands it on while the query is still the latest one (generation) and the
 * screen's target ("account:desktop") is still the one asked for.
 */
package unnamed

import ai.brironex.BrironexApp
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class ChatQueryController(
    val store: CoremioEntryStore,
    val scope: CoroutineScope,
    private val target: () -> String,
) {
    var generation = 0
    val client: suspend (String, String, JSONObject, Long) -> Any? = { desktop, method, params, timeoutMs ->
        BrironexApp.instance.remoteAccess.sendRequest(desktop, method, params.toString(), timeoutMs)
    }

    suspend fun loadEntry(linked: Boolean, desktopId: String, generation: Int, account: String, onResult: (Boolean) -> Unit) {
        RemoteConnectionProbe(linked, this, desktopId, generation, account) { connected ->
            if (target() == "$account:$desktopId") onResult(connected)
        }.run()
    }
}
