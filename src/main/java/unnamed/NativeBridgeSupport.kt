/*
 * Checks a chat hub lifecycle log call (chatHubLogLifecycle) against its ApiSchema entry: null
 * when it is valid, otherwise the problem found.
 */
package unnamed

import org.json.JSONObject

object NativeBridgeSupport {
    fun validateLifecycle(payload: JSONObject): String? = ApiSchema.validateArguments("chatHubLogLifecycle", payload)
}
