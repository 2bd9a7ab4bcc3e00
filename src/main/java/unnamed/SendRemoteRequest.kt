/*
 * Obtains the activity's remote client, then invokes the method with its parameters on the target
 * desktop and returns the raw result.
 */
package unnamed

import ai.brironex.MainActivity
import org.json.JSONArray

suspend fun SendRemoteRequest(
    target: SyncTarget,
    method: String,
    params: JSONArray,
    activity: MainActivity,
): Any {
    val remoteClient = activity.remoteAccess.gatewayClient() ?: throw ServiceException("authentication_required")
    return remoteClient.invokeRemoteWeb(target.desktop, method, params, 5000L, target.desktop)
}
