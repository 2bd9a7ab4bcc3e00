/*
 * Whether the Coremio tab is offered: only when the last answer stored for this account and this
 * desktop says that the desktop's Coremio chat is connected. clearSiteData drops the cookies and web
 * storage of the embed page's origin (DesktopPdfFragment, as its view is made and destroyed).
 */
package unnamed

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebStorage
import org.json.JSONObject

object CoremioAccess {
    fun isEntryEnabled(store: CoremioEntryStore, account: String, desktopId: String?): Boolean {
        if (account.isBlank() || desktopId.isNullOrBlank()) return false
        val known = store.preferences.getString("known", null) ?: return false
        val entry = runCatching { JSONObject(known) }.getOrNull() ?: return false
        return entry.optString("account") == account && entry.optString("desktop") == desktopId &&
            entry.optBoolean("connected")
    }

    @JvmStatic
    fun clearSiteData(url: String) {
        if (url.length == 0) {
            return
        }
        try {
            val cookieManager = CookieManager.getInstance()
            val host = Uri.parse(url).host ?: ""
            val cookie = cookieManager.getCookie(url)
            if (cookie != null) {
                val names = cookie.split(*charArrayOf())
                    .map { it.substringBefore('=').trim() }
                    .filter { it.length > 0 }
                for (name in names) {
                    val expired = name + "=; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Path=/"
                    cookieManager.setCookie(url, expired)
                    if (host.length > 0) {
                        cookieManager.setCookie(url, "$expired; Domain=$host")
                    }
                }
            }
            cookieManager.flush()
            WebStorage.getInstance().deleteOrigin(url)
        } catch (e: Exception) {
            AppLogger.shared.w("exampleapp_site_data_clear_failed: " + e.message)
        }
    }
}
