/*
 * One desktop of the account, as the chat hub's device list (/v1/chat/devices) reports it and the
 * device panel shows it. The panel calls the platform the device's model and the desktop app's
 * version its version.
 */
package unnamed

data class DesktopDevice(
    val id: String,
    val name: String,
    val platform: String,
    val appVersion: String,
    val osVersion: String,
    val connectedAt: String,
) {
    val model: String get() = platform
    val version: String get() = appVersion
}
