package unnamed;

import kotlin.text.Regex;

/**
 * The credentials of a signed request of the personal account (TokenManager.loadCredentials): the
 * app's id and signing key from app registration, the account's auid and tokens, and its scope.
 * urlMatcher, when set, limits the URLs the credentials may be sent to. The five strings are
 * compared and hashed; each must be non-null, since equals and hashCode call methods on each one.
 */
public final class RefreshCredentials {
    public final String appId;
    public final String appKey;
    public final String auid;
    public final String accessToken;
    public final String refreshToken;
    public final AccountScope scope;
    public Regex urlMatcher;

    public RefreshCredentials(String appId, String appKey, String auid, String accessToken, String refreshToken, AccountScope scope) {
        this.appId = appId;
        this.appKey = appKey;
        this.auid = auid;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.scope = scope;
    }

    /** Same account on the same app registration; the tokens may differ after a refresh. */
    public final boolean isSameSession(RefreshCredentials other) {
        return this.auid.equals(other.auid) && this.scope == other.scope && this.appId.equals(other.appId);
    }

    public final String resolveDeviceId(String deviceId) {
        return deviceId;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            return (other instanceof RefreshCredentials) && this.appId.equals(((RefreshCredentials) other).appId) && this.appKey.equals(((RefreshCredentials) other).appKey) && this.auid.equals(((RefreshCredentials) other).auid) && this.accessToken.equals(((RefreshCredentials) other).accessToken) && this.refreshToken.equals(((RefreshCredentials) other).refreshToken);
        }
        return true;
    }

    public final int hashCode() {
        // Each field folds into the hash in turn with multiplier 31, ending with refreshToken's
        // hash added unmultiplied.
        return this.refreshToken.hashCode() + HashUtils.combine(HashUtils.combine(HashUtils.combine(this.appId.hashCode() * 31, 31, this.appKey), 31, this.auid), 31, this.accessToken);
    }

    /**
     * The output contains every field, including both tokens in full.
     */
    public final String toString() {
        StringBuilder builder = FormatHelper.startBuilder("RefreshCredentials(appId=", this.appId, ", appKey=", this.appKey, ", auid=");
        FormatHelper.appendParts(builder, this.auid, ", accessToken=", this.accessToken, ", refreshToken=");
        return FormatHelper.finish(builder, this.refreshToken, ")");
    }
}
