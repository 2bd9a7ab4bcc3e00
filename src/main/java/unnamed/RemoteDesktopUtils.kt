/*
 * Values for the JSON replies the chat hub hands to the web pages: maps, collections and arrays
 * become JSON objects and arrays (org.json's own wrapping); null becomes JSON null.
 */
package unnamed

import org.json.JSONObject

object RemoteDesktopUtils {
    @JvmStatic
    fun toJsonValue(value: Any?): Any = JSONObject.wrap(value) ?: JSONObject.NULL
}
