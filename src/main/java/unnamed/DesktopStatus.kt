/*
 * What the status chip shows of the bound desktop: its id, its name (empty when the device list
 * did not name it) and whether it is online. A new binding and a refreshed device list each give
 * a new status.
 */
package unnamed

data class DesktopStatus(
    val deviceId: String = "",
    val deviceName: String = "",
    val online: Boolean = false,
) {
    fun withDevice(deviceId: String, deviceName: String, online: Boolean) = DesktopStatus(deviceId, deviceName, online)

    fun update(deviceId: String, deviceName: String, online: Boolean) = DesktopStatus(deviceId, deviceName, online)
}
