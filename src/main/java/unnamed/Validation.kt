/*
 * Reads the auid claim out of a scan-code login token (a JWT): the payload is the second
 * dot-separated part, base64url-encoded JSON.
 */
package unnamed

import okio.ByteString.Companion.decodeBase64
import org.json.JSONObject

object Validation {
    /** The auid as text, e.g. 42 for {"auid":42}; null when the token or its payload is unreadable. */
    @JvmStatic
    fun parseAuidFromToken(token: String): String? {
        val payload = token.split('.').getOrNull(1)?.replace('-', '+')?.replace('_', '/')?.decodeBase64() ?: return null
        val auid = runCatching { JSONObject(payload.utf8()).opt("auid") }.getOrNull() ?: return null
        return when (auid) {
            is Number -> auid.toLong().toString()
            is String -> auid.takeIf { it.isNotBlank() }
            else -> null
        }
    }
}
