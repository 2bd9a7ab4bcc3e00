/*
 * Signs API requests: an HMAC-SHA256 over the parameters in key order, keyed with the app key
 * from registration.
 */
package unnamed

import java.util.TreeMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object RequestSigner {
    @JvmStatic
    fun sign(appId: String?, secret: String, userId: String, requestId: String?, timestamp: String): String {
        return sign(
            secret,
            mapOf("auid" to userId, "appid" to appId, "timestamp" to timestamp, "requestid" to requestId)
        )
    }

    @JvmStatic
    fun sign(secret: String, params: Map<String, String?>): String {
        // Parameters are signed in key order.
        val payload = TreeMap(params).entries.joinToString("&") { "${it.key}=${it.value}" }
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val digest = mac.doFinal(payload.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("", it) }
    }
}
