/*
 * What a signed request of the personal account needs: the app's id and signing key from app
 * registration, the account's auid and tokens, and its scope. urlMatcher, when set, limits the
 * URLs the credentials may be sent to.
 */
package unnamed

data class AccountSession(
    @JvmField val appId: String,
    @JvmField val signingKey: String,
    @JvmField val auid: String,
    @JvmField val accessToken: String,
    @JvmField val refreshToken: String,
    @JvmField val scope: AccountScope,
    @JvmField val urlMatcher: Regex? = null,
) {
    /** Same account on the same app registration; the tokens may differ after a refresh. */
    fun isSameSession(other: AccountSession) = auid == other.auid && scope == other.scope && appId == other.appId

    fun resolveDeviceId(deviceId: String) = deviceId
}
