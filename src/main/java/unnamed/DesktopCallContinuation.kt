/*
 * Calls completeModel on a possibly null client, throwing RemoteApiException "desktop_unbound"
 * when there is none.
 */
package unnamed

import org.json.JSONArray

suspend fun SignalingClient?.callDesktop(
    deviceId: String,
    model: String,
    messages: JSONArray,
    onDelta: (String) -> Unit,
) = if (this == null) {
    throw RemoteApiException("desktop_unbound")
} else {
    completeModel(deviceId, model, messages, onDelta)
}
