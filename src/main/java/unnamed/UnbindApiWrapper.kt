/*
 * Sends a device unbind request and decides whether the server confirmed it. unbindDevice
 * evaluates the caller's check before the call, while the body is read, and again afterwards, and
 * returns false whenever the check fails. A response that isUnbindResponseValid rejects ends in an
 * IOException that carries the HTTP code.
 */
package unnamed

import ai.brironex.data.remote.api.PersonalDeviceUnbindApi
import java.io.IOException
import okhttp3.ResponseBody
import org.json.JSONObject

class UnbindApiWrapper(
    private val api: PersonalDeviceUnbindApi,
    private val isCurrentDevice: Boolean
) {
    /**
     * Accepts three response shapes. The first is, for the current device only, a 404 HTML page
     * containing the route-not-found text. The second is a JSON 409 whose code field matches and
     * whose error_code is MOBILE_DEVICE_NOT_LINKED. The third is a JSON 200 with a matching code,
     * a null error_code, and data holding a non-blank binding_id and a non-negative integer
     * revoked_count.
     */
    fun isUnbindResponseValid(code: Int, body: ResponseBody): Boolean {
        val mediaType = body.contentType()
        val contentType: String? = if (mediaType != null) mediaType.type + '/' + mediaType.subtype else null
        if (isCurrentDevice && code == 404 && contentType == "text/html") {
            return body.string().contains("<pre>Cannot DELETE /user/mobile-devices/current</pre>", false)
        }
        if (contentType == "application/json" && (code == 200 || code == 409)) {
            val json = JSONObject(body.string())
            if (json.opt("code") == Integer.valueOf(code)) {
                if (code == 409) {
                    return json.opt("error_code") == "MOBILE_DEVICE_NOT_LINKED"
                }
                if (json.isNull("error_code") && json.optJSONObject("data")?.let { data ->
                        val bindingId = data.opt("binding_id") as? String
                        val revokedCount = data.opt("revoked_count") as? Int
                        bindingId != null && !bindingId.isBlank() && revokedCount != null && revokedCount >= 0
                    } == true) {
                    return true
                }
            }
        }
        return false
    }

    suspend fun unbindDevice(request: RefreshCredentials, check: () -> Boolean): Boolean {
        if (!check.invoke()) {
            return false
        }
        val requestContext = AuthRequestContext(request)
        val response = this.api.unbind(requestContext)
        val code = response.code()
        // Uses the error body when no success body is present. The use block closes whichever body
        // is read, even if validation throws.
        val body = response.body() ?: response.errorBody()
        val confirmed = if (body != null) {
            body.use { closeable ->
                check.invoke() && this.isUnbindResponseValid(code, closeable)
            }
        } else {
            false
        }
        if (!check.invoke()) {
            return false
        }
        if (confirmed) {
            return true
        }
        throw IOException("Unbinding could not be confirmed (HTTP " + code + ")")
    }
}
