/*
 * The office reader's side of the bundled text reader page (web/editor/text-file-reader.html, its
 * "mobileTextFile" messages): the page says it is ready and is told which file URL to show and as
 * what type; it says when the text is shown, which ends the wait (EditorViewTask kind 7) and the
 * spinner; an error hands the file to the overlay's fallback.
 */
package unnamed

import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import org.json.JSONObject

class TextFileMessageListener(
    private val viewer: PageOverlayView,
    private val loaded: BooleanHolder,
    private val readerType: String,
    private val startedAt: Long,
    private val url: String,
) : WebViewCompat.WebMessageListener {
    override fun onPostMessage(
        view: WebView,
        message: WebMessageCompat,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        replyProxy: JavaScriptReplyProxy,
    ) {
        if (!isMainFrame || viewer.isClosing) return
        val type = runCatching { JSONObject(message.data.orEmpty()).optString("type") }.getOrDefault("")
        when (type) {
            "ready" -> replyProxy.postMessage(JSONObject().put("type", "open").put("url", url).put("readerType", readerType).toString())
            "loaded" -> {
                loaded.value = true
                viewer.isLoaded = true
                viewer.progressBar.visibility = View.GONE
                Logger2.instance.i("Text reader shown in %d ms", SystemClock.elapsedRealtime() - startedAt)
            }
            "error" -> if (!loaded.value) viewer.dataSource.invoke()
        }
    }
}
