/*
 * A workbook panel parked until its hosted page is ready: the office request it answers, the desktop
 * it comes from and the panel's id.
 */
package unnamed

data class HostEntry(val requestId: String, val deviceId: String, val id: String)
