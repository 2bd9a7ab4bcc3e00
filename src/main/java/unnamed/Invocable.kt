/*
 * A check handed along with a desktop file open (NativeBridge.openDesktopFile): invoked before
 * anything starts, it answers whether the page that asked is still shown.
 */
package unnamed

typealias Invocable = () -> Boolean
