/*
 * Schedules one session watch shortly before a token expires.
 */
package unnamed

// Waits until one minute before expiresAt (at least one second), then watches the session.
suspend fun delayedRetry(expiresAt: Long, connection: RemoteConnection, token: TokenHolder, currentTime: Long) {
    // Expiry 100000 ms ahead waits 40000 ms, while 30000 ms ahead goes negative and is raised to
    // 1000.
    var delayMs = expiresAt - connection.clock() - 60000L
    if (delayMs < 1000L) {
        delayMs = 1000L
    }
    RemoteDesktopUtils.delay(delayMs)
    connection.watchSession(token, currentTime)
}
