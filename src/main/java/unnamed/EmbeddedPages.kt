/*
 * What WebViewRegistry's embedded desktop pages need around their WebView: which links stay with
 * the page, the page's locale and query, WebView profiles for isolated pages, failure codes, the
 * embedded app (aapp) resolver, and the page's chrome client and download listener.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.webkit.ProfileStore
import org.json.JSONObject

/** Hosts that belong to the embedded pages themselves (the local tunnel and embedded apps). */
fun isAppHost(host: String?): Boolean =
    host == null || host == "127.0.0.1" || host == "localhost" || host.endsWith(".localhost") || host.endsWith(".aapp.invalid")

/** A link an embedded page opens in the in-app browser: only http and https. */
fun externalBrowserUrl(url: String): String? = url.takeIf { Uri.parse(it).scheme in setOf("http", "https") }

/** Records that a page went without its own WebView profile (or without the WebView features it needs). */
fun recordCookieFallback(host: NoteEditorHost, unsupported: Boolean) {
    AppLog.w("Embedded page cookie fallback: page=%s unsupported=%b", host.pageName, unsupported)
}

/** Isolation is on wherever the WebView supports profiles. */
fun isProfileIsolationDisabled(): Boolean = false

private var staleProfilesDeleted = false

/** Once per process, deletes the page profiles ("desktop-...") that earlier runs left behind. */
fun prepareProfileIsolation() {
    if (staleProfilesDeleted) return
    val store = ProfileStore.getInstance()
    store.allProfileNames.filter { it.startsWith("desktop-") }.forEach { runCatching { store.deleteProfile(it) } }
    staleProfilesDeleted = true
}

/** The app language (AndroidUtils), e.g. "zh-Hans". */
fun appLanguageTag(context: Context): String = AndroidUtils.getPreferredLanguage(context)

/** The desktop web app's query for one page: its view, session id (when it has one) and locale. */
fun pageQueryParameters(view: String, sessionId: String, locale: String): List<Pair<String, String>> =
    listOfNotNull("view" to view, sessionId.takeIf { it.isNotBlank() }?.let { "id" to it }, "locale" to locale)

/** No host script is shared beyond HOST_SCRIPT; pages other than aapp get this (empty) part too. */
fun sharedHostScript(): String = ""

object FailureCodes {
    /** A failure as it is logged: the stage and the ServiceException code, else the exception's class name. */
    fun describe(stage: String, error: Throwable): Map<String, Any> =
        mapOf("stage" to stage, "error_code" to ((error as? ServiceException)?.code ?: error.javaClass.simpleName))
}

/** An embedded app page's own resources (https://<app>.aapp.invalid/...), served through the desktop endpoint. */
class AappResolver(val sessionId: String, @JvmField val endpoint: ServerEndpoint) {
    fun matches(uri: Uri): Boolean = uri.scheme == "https" && uri.host?.endsWith(".aapp.invalid") == true
}

/** Console output of an embedded page goes to its stage log while it is the registry's page for key. */
class ChromeCallback(
    private val registry: WebViewRegistry,
    private val key: String,
    private val session: EmbeddedSession,
    private val deviceId: String,
) {
    fun onConsole(message: String) {
        if (registry.sessions[key] === session) session.logStage("console", "device=$deviceId $message")
    }
}

/** An embedded page's chrome: file inputs through the editor's file chooser, console to the page's log. */
class EmbeddedChromeClient(private val host: NoteEditorHost, private val callback: ChromeCallback) : WebChromeClient() {
    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean =
        host.browserChromeClient.onShowFileChooser(webView, filePathCallback, params)

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        callback.onConsole(consoleMessage.message())
        return true
    }
}

/** A download an embedded page starts is handed to the editor page, with the page's key and device. */
class PageDownloadListener(
    private val origin: Uri,
    private val registry: WebViewRegistry,
    private val deviceId: String,
    private val key: String,
    private val session: EmbeddedSession,
    private val webView: WebView,
) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        if (registry.sessions[key] !== session || session.webView !== webView) return
        // Only the page's own origin is the desktop; anything else is an outside link.
        if (Uri.parse(url).host != origin.host) return registry.openExternal(Uri.parse(url))
        registry.host.sendNativeMessage("onRemoteWebViewEvent", JSONObject()
            .put("type", "download").put("key", key).put("deviceId", deviceId).put("url", url)
            .put("name", URLUtil.guessFileName(url, contentDisposition, mimetype))
            .put("mimeType", mimetype).put("size", contentLength).toString())
    }
}
