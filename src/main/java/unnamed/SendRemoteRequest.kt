/*
 * Invokes the method with its parameters on the target desktop through the activity's remote
 * access and returns the raw result.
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
    return activity.remoteAccess.sendRequest(target.desktop, method, params.toString(), 5000L)
}
