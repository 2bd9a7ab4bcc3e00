/*
 * Callbacks of an embedded desktop page's message listener (WebViewEventHandler): the ready that
 * waits for the page's drawing, the check that the page which asked to open a file is still the
 * one shown, and the note links a page may follow.
 */
package unnamed

import android.webkit.WebView
import org.json.JSONObject

/** Completes a page's ready once what it drew is on screen, while it is still the registry's page for key. */
class ReadyStateCallback(
    private val session: EmbeddedSession,
    private val registry: WebViewRegistry,
    private val webView: WebView,
    private val key: String,
    private val deviceId: String,
    private val message: JSONObject,
) : WebView.VisualStateCallback() {
    override fun onComplete(requestId: Long) {
        session.visualStateDelivered = true
        if (registry.sessions[key] === session) WebViewRegistry.handleReady(session, registry, webView, key, deviceId, message)
    }
}

/** Whether the page that asked for a desktop file is still the registry's page for key, with its view shown. */
class FileOpenCallback(
    private val registry: WebViewRegistry,
    private val key: String,
    private val session: EmbeddedSession,
    private val webView: WebView,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : () -> Boolean {
    override fun invoke(): Boolean = registry.sessions[key] === session && session.webView === webView && webView.isShown
}

/** Links to a note of this app (brironex://note/<id>), which open in the note editor. */
object NoteLinks {
    @JvmField
    val pattern = Regex("brironex://note/([^/?#]+)")
}
