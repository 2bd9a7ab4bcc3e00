/*
 * The signed identity of one chat hub request: the account's app id and key, AUID and access token,
 * this device's id, and the timestamp, request id and signature made for the request
 * (ChatHub.buildSignedAuth; ChatHub.authHeaders turns it into headers).
 */
package unnamed

data class SignedAuth(
    @JvmField val appId: String,
    @JvmField val appKey: String,
    @JvmField val auid: String,
    @JvmField val accessToken: String,
    @JvmField val deviceId: String,
    @JvmField val timestamp: String,
    @JvmField val requestId: String,
    @JvmField val signature: String,
)
