/*
 * Immutable value type for the eight string parameters of an authenticated request, with equals,
 * hashCode and toString built over all of them. auid is the only field checked for null in the
 * constructor and the only one compared with a null-tolerant equality; every other field is
 * dereferenced directly in equals and hashCode.
 */
package unnamed;

public final class AuthParams {
    public final String appId;
    public final String appKey;
    public final String auid;
    public final String accessToken;
    public final String deviceId;
    public final String timestamp;
    public final String requestId;
    public final String signature;

    public AuthParams(String appId, String appKey, String auid, String accessToken, String deviceId, String timestamp, String requestId, String signature) {
        // Throws NullPointerException for a null auid.
        auid.getClass();
        this.appId = appId;
        this.appKey = appKey;
        this.auid = auid;
        this.accessToken = accessToken;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
        this.requestId = requestId;
        this.signature = signature;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof AuthParams)) {
                return false;
            }
            AuthParams authParams = (AuthParams) obj;
            // Two instances are equal only when all eight fields match; auid goes through
            // ObjectUtils.equal and the rest through String.equals.
            if (!this.appId.equals(authParams.appId) || !this.appKey.equals(authParams.appKey) || !ObjectUtils.equal(this.auid, authParams.auid) || !this.accessToken.equals(authParams.accessToken) || !this.deviceId.equals(authParams.deviceId) || !this.timestamp.equals(authParams.timestamp) || !this.requestId.equals(authParams.requestId) || !this.signature.equals(authParams.signature)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Each field is folded in with multiplier 31 through HashUtils.combine, starting from
        // appId * 31, and signature's hash is added last, so equal instances hash equally.
        return this.signature.hashCode() + HashUtils.combine(HashUtils.combine(HashUtils.combine(HashUtils.combine(HashUtils.combine(HashUtils.combine(this.appId.hashCode() * 31, 31, this.appKey), 31, this.auid), 31, this.accessToken), 31, this.deviceId), 31, this.timestamp), 31, this.requestId);
    }

    public final String toString() {
        // The output includes accessToken and signature verbatim, along with the other fields.
        StringBuilder sbP = FormatHelper.startBuilder("AuthParams(appId=", this.appId, ", appKey=", this.appKey, ", auid=");
        FormatHelper.appendParts(sbP, this.auid, ", accessToken=", this.accessToken, ", deviceId=");
        FormatHelper.appendParts(sbP, this.deviceId, ", timestamp=", this.timestamp, ", requestId=");
        return sbP.append(this.requestId).append(", signature=").append(this.signature).append(")").toString();
    }
}
