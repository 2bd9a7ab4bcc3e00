/*
 * The embed page's WebViewClient: the WebView stays on the bridge's origin, and a navigation to any
 * other origin is not loaded (the page's own "open" messages open links). Written from its callers.
 */
package unnamed

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class EmbedWebViewClient(@JvmField val bridge: BridgeSession, @JvmField val kind: Int) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        EmbedUrlUtils.getOrigin(request.url.toString()) != bridge.expectedOrigin
}
