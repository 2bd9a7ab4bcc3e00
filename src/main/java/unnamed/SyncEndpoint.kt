package unnamed

/**
 * The sync code's name for a hub endpoint: the sync API is served under each hub endpoint's HTTP
 * base URL (see DependencyProvider kinds 3 and 5), so both are one class.
 */
typealias SyncEndpoint = ChatHubEndpoint
