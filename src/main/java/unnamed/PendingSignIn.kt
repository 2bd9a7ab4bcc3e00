/*
 * A pending sign-in to a mobile (workspace) account: the platform it was started on and the token
 * stored under "pending" while it runs, which is the sign-in as text (the platform config and the
 * request: the binding code and this phone's device descriptor).
 */
package unnamed

import org.json.JSONObject

data class PendingSignIn(@JvmField val platform: PlatformConfig, val pendingToken: String) {
    /** The request as JSON text. */
    val payload: String get() = JSONObject(pendingToken).getString("payload")

    fun toJson(): String = pendingToken

    companion object {
        @JvmStatic
        fun parsePending(text: String): PendingSignIn {
            val platform = JSONObject(text).getJSONObject("platform")
            return PendingSignIn(PlatformConfig.parse(platform.toString(), platform.getString("config_url")), text)
        }

        @JvmStatic
        fun createPending(platform: PlatformConfig, code: AuthQrPayload, deviceId: String, model: String, osVersion: String): PendingSignIn {
            val request = JSONObject().put("binding_code", code.bindingCode).put("device_id", deviceId)
                .put("device_model", model).put("os_version", osVersion)
            return PendingSignIn(platform, JSONObject().put("platform", platform.toJson()).put("payload", request.toString()).toString())
        }
    }
}
