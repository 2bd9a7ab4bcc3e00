/*
 * Whether this device's WebView can show the office reader's presentation page: the page talks to
 * the app through a web message listener (NoteEditorHost.openPresentation).
 */
package unnamed

import androidx.webkit.WebViewFeature

object PlatformSupport {
    fun isOfficePreviewSupported(): Boolean = WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)
}
