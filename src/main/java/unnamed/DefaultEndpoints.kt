/*
 * The hub endpoints the app starts from: the chat hub, the sync API (mobile/content/...) and the
 * mobile connection API are all served under each endpoint's HTTP base URL. The list holds the
 * global hub; the setting `brironex.hub.url` (a system property) points it at another server,
 * such as a stand-in on this machine. A domestic account builds its own endpoint (ChatHub).
 */
package unnamed

object DefaultEndpoints {
    private const val GLOBAL_HUB_URL = "https://hub.appservice.example/"

    @JvmField
    val fallback: ChatHubEndpoint = endpointFor("global", System.getProperty("brironex.hub.url") ?: GLOBAL_HUB_URL)

    @JvmField
    val endpoints: List<ChatHubEndpoint> = listOf(fallback)

    /** The WebSocket URL is the base URL's host under wss (ws for plain http) with /v1/chat/ws. */
    @JvmStatic
    fun endpointFor(id: String, baseUrl: String): ChatHubEndpoint {
        val withSlash = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        val wsBase = withSlash.replaceFirst("https://", "wss://").replaceFirst("http://", "ws://")
        return ChatHubEndpoint(id, withSlash, wsBase + "v1/chat/ws")
    }
}

/** The chat hub client's name for the same list. */
object HubEndpoints {
    @JvmField
    val candidates: List<ChatHubEndpoint> = DefaultEndpoints.endpoints

    @JvmField
    val defaultEndpoint: ChatHubEndpoint = DefaultEndpoints.fallback
}

/** The sync endpoint manager's name for the default endpoint. */
object ChatHubEndpoints {
    @JvmField
    val DEFAULT: ChatHubEndpoint = DefaultEndpoints.fallback
}
