/*
 * Wraps a ClientHello and this fetcher in a ProbeCoroutine, runs it, and returns its result's
 * value.
 */
package unnamed

class ResultFetcher(
    val client: RemoteWebFlow,
    val store: SuspendTask2,
    val settings: FetchSettings,
) {
    // Runs the coroutine for [state] and returns the value carried by its result.
    suspend fun fetch(state: ClientHello): Any =
        AndroidUtils.collectSuspend(ProbeCoroutine(state, this, null)).value

    companion object
}
