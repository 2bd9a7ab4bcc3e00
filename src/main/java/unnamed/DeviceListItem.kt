/*
 * One row of the desktop device panel (MainActivity.showDeviceManagementDialog): the device id,
 * its display name and the detail line. Compared by value, so the panel rebuilds its rows only
 * when the list changed.
 */
package unnamed

data class DeviceListItem(val id: String, val name: String, val detail: String)
