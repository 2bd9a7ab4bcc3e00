/*
 * Suspends until ApiClients supplies the sync endpoint and returns it.
 */
package unnamed

class AwaitSyncEndpoint {
    suspend fun run(): Any? = ApiClients.getSyncEndpoint()
}
