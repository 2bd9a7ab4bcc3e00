/*
 * Sends an action and its JSON payload, as text, to a desktop target through the activity's remote
 * access, with a timeout.
 */
package unnamed

import ai.brironex.MainActivity

import org.json.JSONObject

class SyncRequestLambda(
    val activity: MainActivity,
) {
    suspend operator fun invoke(
        target: String,
        action: String,
        payload: JSONObject,
        timeout: Long,
    ) = activity.remoteAccess.connect(activity).invokeDesktop(target, action, payload.toString(), timeout)
}
