/*
 * The relay's events for DesktopPdfFragment (RemoteAccess.addEventListener's JSON text): when the
 * desktop reports that its Coremio chat connection changed, the bridge loads the page again.
 * Written from its callers.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

class ViewStateListener(@JvmField val bridge: BridgeSession, @JvmField val kind: Int) : (String) -> Unit {
    override fun invoke(text: String) {
        val event = JSONObject(text)
        if (event.optString("type") != "event") return
        val push = runCatching { JSONObject(event.optString("payload")) }.getOrNull() ?: return
        if (push.opt("channel") == "renderer.coremioChatChanged" &&
            (push.opt("args") as? JSONArray)?.optJSONObject(0)?.opt("type") == "connection"
        ) bridge.start()
    }
}
