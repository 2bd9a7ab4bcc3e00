/*
 * Which desktop, of which account, something belongs to, such as the meeting highlights of a
 * recording; equal keys name the same desktop of the same account.
 */
package unnamed

data class DesktopKey(@JvmField val account: String, @JvmField val desktopId: String)
