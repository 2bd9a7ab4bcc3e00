/*
 * Asks whether the page that started a desktop file open is still shown (NativeBridge's
 * openDesktopFile and downloadDesktopFile); a closed source starts nothing.
 */
package unnamed

typealias Invocable = () -> Boolean
