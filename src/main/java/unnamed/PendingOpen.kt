/*
 * An embedded page that closed with its desktop connection, kept by its key to be opened again
 * (WebViewRegistry.openPage) once the desktop is linked: the page request and whether it was
 * fullscreen.
 */
package unnamed

class PendingOpen(@JvmField val request: Any, @JvmField val focus: Any)
