/*
 * Starts a relay session, wrapping onConnected, this session and both flags in a LazyActionTask
 * used as the start strategy.
 */
package unnamed

suspend fun RelaySession.startRelayCoroutine(
    reconnect: Boolean,
    selfHosted: Boolean,
    onConnected: suspend () -> Unit,
): ConnectedRelayInfo {
    val strategy = LazyActionTask(onConnected, this, null, selfHosted, reconnect)
    return this.startSession(reconnect = reconnect, startStrategy = strategy)
}
