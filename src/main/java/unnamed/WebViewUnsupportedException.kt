/*
 * Thrown when the system WebView lacks a feature that an embedded remote page needs (document-start
 * scripts, web message listeners, profiles); the bridge reports it to the page as
 * webview_unsupported.
 */
package unnamed

class WebViewUnsupportedException(message: String) : Exception(message)
