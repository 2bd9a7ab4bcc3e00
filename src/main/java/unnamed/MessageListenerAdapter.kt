/*
 * Web message listeners the note editor host registers: kind 14 is the office reader's
 * presentation page ("mobilePresentation"), which says when its slides are laid out (the spinner
 * goes) or that it failed (the overlay's fallback runs); any other kind hands the message to the
 * listener it wraps.
 */
package unnamed

import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import org.json.JSONObject

class MessageListenerAdapter(private val target: Any, private val kind: Int) : WebViewCompat.WebMessageListener {
    override fun onPostMessage(
        view: WebView,
        message: WebMessageCompat,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: JavaScriptReplyProxy,
    ) {
        if (kind != 14) {
            (target as WebViewCompat.WebMessageListener).onPostMessage(view, message, sourceOrigin, isMainFrame, replyProxy)
            return
        }
        val viewer = target as PageOverlayView
        if (!isMainFrame || viewer.isClosing) return
        when (runCatching { JSONObject(message.data.orEmpty()).optString("type") }.getOrDefault("")) {
            "ready" -> {
                viewer.isLoaded = true
                viewer.progressBar.visibility = View.GONE
            }
            "error" -> if (!viewer.isLoaded) viewer.dataSource.invoke()
        }
    }
}
