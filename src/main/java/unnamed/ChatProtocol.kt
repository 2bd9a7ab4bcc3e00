/*
 * The desktop channels that the Coremio entry follows, and the question it asks the desktop's
 * Coremio chat ("mainAPI.coremioChat") about its connection, with how the answer is read.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

object ChatProtocol {
    val channels = listOf("renderer.mcpServersChanged", "renderer.coremioChatChanged")

    fun buildArgs(): JSONArray = JSONArray().put(JSONObject().put("type", "connection"))

    fun isConnected(result: JSONObject): Boolean = result.optInt("code") == 200 && result.optJSONObject("data")?.optBoolean("connected") == true
}
