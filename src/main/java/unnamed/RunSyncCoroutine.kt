/*
 * Switches to the manager's dispatcher and suspends until the desktop connection check finishes,
 * passing the manager into the check.
 */
package unnamed

// Runs the connection check on the manager's dispatcher.
suspend fun DeviceLinkManager.runSync(
    timestamp: Long,
    connection: RemoteConnection,
    sessionFactory: SessionFactory,
    lastTimestamp: Long?,
    payload: Any?,
) {
    CoroutineLauncher.withContext(
        this.dispatcher,
        DesktopConnectionCheck(timestamp, connection, sessionFactory, this, lastTimestamp, payload, null)
    )
}
