/*
 * One place notes can be synced to: an id that is unique among the endpoints, and its base URL.
 */
package unnamed

data class SyncEndpoint(val id: String, val url: String)
