/*
 * A chat hub request without a body, run on the endpoint the hub selects (ChatHub.withEndpoint):
 * it DELETEs path, a session or a message (kind 1). The hub's reply envelope goes to onResult.
 */
package unnamed

class ChatHubRequest(
    private val hub: ChatHub,
    private val path: String,
    private val onResult: (String) -> Unit,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(endpoint: Any?) {
        val target = endpoint as ChatHubEndpoint
        val request = ChatHub.newRequest(path, target, false).delete().build()
        ChatHub.enqueueRequest(hub, request, target, onResult)
    }
}
