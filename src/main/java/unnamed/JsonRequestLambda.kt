/*
 * Wraps one remote call through DesktopRemoteClient.invokeRemoteWebWithDefaults. The two
 * constructors build two kinds of instance: one holds a client and a name, the other an endpoint
 * and a JSON payload. Each invoke combines the stored values with its own arguments.
 */
package unnamed

import org.json.JSONArray

// The last argument of each remote call is the default-parameter mask.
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
        return DesktopRemoteClient.invokeRemoteWebWithDefaults(serviceGroupToShutdown, groupName, endpoint, payload, null, 24)
    }

    suspend operator fun invoke(
        endpoint1: String,
        resourceId: JSONArray
    ): Any? {
        // Works only on an instance built with the client constructor; otherwise service is null
        // and the !! throws.
        return DesktopRemoteClient.invokeRemoteWebWithDefaults(service!!, endpoint, endpoint1, resourceId, endpoint, 8)
    }
}
