/*
 * A chat hub request with a JSON body, run on the endpoint the hub selects (ChatHub.withEndpoint):
 * kind 1 POSTs the body to path, kind 3 PATCHes it. The hub's reply envelope goes to onResult.
 */
package unnamed

import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class JsonRequestTask(
    private val body: JSONObject,
    private val hub: ChatHub,
    private val path: String,
    private val onResult: (String) -> Unit,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(endpoint: Any?) {
        val target = endpoint as ChatHubEndpoint
        val content = body.toString().toRequestBody(hub.mediaType)
        val builder = ChatHub.newRequest(path, target, true)
        val request = if (kind == 3) builder.patch(content).build() else builder.post(content).build()
        ChatHub.enqueueRequest(hub, request, target, onResult)
    }
}
