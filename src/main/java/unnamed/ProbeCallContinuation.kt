/*
 * Both cast the holder's directory to DesktopDirectory and query availableDesktopDevice, differing
 * only in the kind string.
 */
package unnamed

suspend fun DesktopDirectoryHolder.probeDesktop(requestId: String) =
    (directory as DesktopDirectory).availableDesktopDevice(requestId, "desktop")

suspend fun DesktopDirectoryHolder.probeCli(requestId: String) =
    (directory as DesktopDirectory).availableDesktopDevice(requestId, "cli")
