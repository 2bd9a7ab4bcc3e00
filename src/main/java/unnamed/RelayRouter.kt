/*
 * Tries endpoints one at a time, the preferred node first and the rest in list order, returning
 * the first success; only "target_offline" moves on, other failures propagate.
 */
package unnamed

class RelayRouter {
    suspend fun routeToOnlineTarget(list: List<Endpoint>, preferredNode: String, attempt: suspend (Endpoint) -> Any?): Any? {
        if (list.isEmpty()) { throw ServiceException("relay_node_unknown") }
        list.sortedWith( compareBy<Endpoint> { it.nodeId != preferredNode } ).forEach { ep ->
            try {
                return attempt(ep)
            } catch(sf : ServiceException) {
                if (sf.code != "target_offline") {
                    throw sf
                }
            }
        }
        throw ServiceException("relay_target_offline")
    }

}
