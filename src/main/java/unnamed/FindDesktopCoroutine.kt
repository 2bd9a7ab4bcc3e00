/*
 * Looks up one remote desktop by id in a device list fetched from RemoteAccess.
 */
package unnamed

class FindDesktopCoroutine(
    private val app: TaggedHolder,
    private val variant: Int,
) {
    suspend fun run(deviceId: String): RemoteAccessState {
        val listed = if (variant == 0) {
            RemoteAccess.listRemoteDevices(app)
        } else {
            RemoteAccess.listAllRemoteDevices(app)
        }
        // A missing id throws DesktopException rather than returning null.
        return listed.firstOrNull { it.id == deviceId } ?: throw DesktopException("desktop_offline")
    }
}
