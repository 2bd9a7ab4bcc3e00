/*
 * Wraps one remote call through DesktopRemoteClient.invokeRemoteWeb. The two
 * constructors build two kinds of instance: one holds a client and a name, the other an endpoint
 * and a JSON payload. Each invoke combines the stored values with its own arguments.
 */
package unnamed

import org.json.JSONArray

// Each remote call leaves the timeout at its default; the first also leaves the operation id.
class JsonRequestLambda {
    private val endpoint: String
    private val payload: JSONArray?
    private val service: DesktopRemoteClient?

    constructor(serviceGroupToShutdown: DesktopRemoteClient, groupName: String) {
        service = serviceGroupToShutdown
        endpoint = groupName
        payload = null
    }

    constructor(endpoint1: String, payload: JSONArray) {
        service = null
        endpoint = endpoint1
        this.payload = payload
    }

    suspend operator fun invoke(
        serviceGroupToShutdown: DesktopRemoteClient,
        groupName: String
    ): Any? {
        return serviceGroupToShutdown.invokeRemoteWeb(groupName, endpoint, payload!!)
    }

    suspend operator fun invoke(
        endpoint1: String,
        resourceId: JSONArray
    ): Any? {
        // Works only on an instance built with the client constructor; otherwise service is null
        // and the !! throws.
        return service!!.invokeRemoteWeb(endpoint, endpoint1, resourceId, operationId = endpoint)
    }
}
