/*
 * Holds the WebView of DesktopPdfFragment's embed page for its bridge (BridgeSession.holder;
 * WebMessageHandler reads the page's current URL from it). Written from its callers.
 */
package unnamed

class WebViewAction(@JvmField val view: Any?, @JvmField val kind: Int)
