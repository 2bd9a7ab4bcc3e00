/*
 * The tokens of a mobile (workspace) account session, as stored under "tokens" and read back by
 * AppUtils2.parseMobileSession.
 */
package unnamed

import org.json.JSONObject

data class Session2 @JvmOverloads constructor(
    @JvmField val accessToken: String,
    @JvmField val refreshToken: String?,
    @JvmField val expiresIn: Double,
    @JvmField val sessionId: String?,
    @JvmField val accessExpiresAt: String? = null,
    @JvmField val refreshExpiresAt: String? = null,
    @JvmField val serverTime: String? = null,
) {
    fun toJson(): JSONObject = JSONObject().put("token_type", "Bearer").put("access_token", accessToken)
        .put("refresh_token", refreshToken).put("expires_in", expiresIn).put("session_id", sessionId)
        .put("access_expires_at", accessExpiresAt).put("refresh_expires_at", refreshExpiresAt).put("server_time", serverTime)
}
