/*
 * An immutable value that holds an endpoint id together with its HTTP base URL and WebSocket URL;
 * equality, hashing and the text form all use the three fields.
 */
package unnamed;

public final class ChatHubEndpoint {
    public final String httpBaseUrl;
    public final String id;
    public final String wsUrl;

    public ChatHubEndpoint(String id, String httpBaseUrl, String wsUrl) {
        this.id = id;
        this.httpBaseUrl = httpBaseUrl;
        this.wsUrl = wsUrl;
    }

    /**
     * A slash is added only when it is missing: "base" becomes "base/", while "base/" is returned
     * unchanged.
     */
    public final String httpBaseUrlWithSlash() {
        String str = this.httpBaseUrl;
        return StringUtils.endsWith(str, "/", false) ? str : str.concat("/");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ChatHubEndpoint) {
            ChatHubEndpoint chatHubEndpoint = (ChatHubEndpoint) obj;
            return this.id.equals(chatHubEndpoint.id) && this.httpBaseUrl.equals(chatHubEndpoint.httpBaseUrl) && this.wsUrl.equals(chatHubEndpoint.wsUrl);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // All three fields feed the hash, so equal endpoints always hash alike.
        return this.wsUrl.hashCode() + HashUtils.combine(this.id.hashCode() * 31, 31, this.httpBaseUrl);
    }

    @Override
    public final String toString() {
        return FormatHelper.finish(FormatHelper.format("ChatHubEndpoint(id=", this.id, ", httpBaseUrl=", this.httpBaseUrl, ", wsUrl="), this.wsUrl, ")");
    }
}
