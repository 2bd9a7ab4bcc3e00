/*
 * A relay node that the client connects to: its websocket URL (RelayClient.connectWebSocket) and
 * the token the workspace settings give with it.
 */
package unnamed

class Endpoint(val token: String, val url: String)
