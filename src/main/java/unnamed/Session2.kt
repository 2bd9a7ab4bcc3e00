/*
 * The tokens of a mobile (workspace) account session, as stored under "tokens".
 */
package unnamed

import org.json.JSONObject

data class Session2(
    @JvmField val accessToken: String,
    @JvmField val refreshToken: String?,
    @JvmField val expiresIn: Double,
    @JvmField val sessionId: String,
) {
    fun toJson(): JSONObject = JSONObject().put("token_type", "Bearer").put("access_token", accessToken)
        .put("refresh_token", refreshToken).put("expires_in", expiresIn).put("session_id", sessionId)

    companion object {
        /** Null unless the type is Bearer, the access token is 1 to 8192 printable non-blank chars and expires_in is a number >= 0. */
        @JvmStatic
        fun fromJson(json: JSONObject): Session2? {
            if (json.opt("token_type") != "Bearer") return null
            val access = json.opt("access_token") as? String ?: return null
            if (access.isEmpty() || access.length > 8192 || access.any { it.isWhitespace() || it < ' ' }) return null
            val expiresIn = (json.opt("expires_in") as? Number)?.toDouble()?.takeIf { it >= 0.0 } ?: return null
            val refresh = (json.opt("refresh_token") as? String)?.takeIf { it.length <= 128 }
            val session = (json.opt("session_id") as? String)?.takeIf { it.length <= 36 } ?: return null
            return Session2(access, refresh, expiresIn, session)
        }
    }
}
