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
        return str.endsWith("/") ? str : str.concat("/");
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
        return this.wsUrl.hashCode() + (this.id.hashCode() * 31 + this.httpBaseUrl.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        return "ChatHubEndpoint(id=" + this.id + ", httpBaseUrl=" + this.httpBaseUrl + ", wsUrl=" + this.wsUrl + ")";
    }
}
