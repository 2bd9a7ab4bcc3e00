/*
 * Whether the Coremio tab is offered: only when the last answer stored for this account and this
 * desktop says that the desktop's Coremio chat is connected.
 */
package unnamed

import org.json.JSONObject

object CoremioAccess {
    fun isEntryEnabled(store: CoremioEntryStore, account: String, desktopId: String?): Boolean {
        if (account.isBlank() || desktopId.isNullOrBlank()) return false
        val known = store.preferences.getString("known", null) ?: return false
        val entry = runCatching { JSONObject(known) }.getOrNull() ?: return false
        return entry.optString("account") == account && entry.optString("desktop") == desktopId &&
            entry.optBoolean("connected")
    }
}
