/*
 * The desktop that a domestic (CN) personal account is bound to, with the platform it lives on.
 */
package unnamed

data class DeviceRef(@JvmField val platform: DomesticPlatformConfig, @JvmField val desktopDeviceId: String)
