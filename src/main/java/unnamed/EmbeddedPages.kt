/*
 * What WebViewRegistry's embedded desktop pages need around their WebView: which links stay with
 * the page, the page's locale and query, WebView profiles for isolated pages, failure codes, the
 * embedded app (aapp) resolver, and the page's chrome client and download listener.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Build
import android.webkit.ConsoleMessage
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.webkit.ProfileStore
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import org.json.JSONObject

/** Hosts that belong to the embedded pages themselves (the local tunnel and embedded apps). */
fun isAppHost(host: String?): Boolean =
    host == null || host == "127.0.0.1" || host == "localhost" || host.endsWith(".localhost") || host.endsWith(".aapp.invalid")

/** A link an embedded page opens in the in-app browser: only http and https. */
fun externalBrowserUrl(url: String): String? = url.takeIf { Uri.parse(it).scheme in setOf("http", "https") }

private var webViewInfoLogged = false

/**
 * Once per process (WebViewFeatures.logWebViewInfo): what the embedded pages run on when a page
 * goes without its own WebView profile, as a warning when the WebView lacks what pages need. The
 * flag is set first, so a failing lookup is not retried.
 */
fun recordCookieFallback(context: Context, warn: Boolean) {
    if (webViewInfoLogged) return
    webViewInfoLogged = true
    val info = runCatching { WebViewCompat.getCurrentWebViewPackage(context) }.getOrNull()
    val features = listOf("MULTI_PROFILE", "WEB_MESSAGE_LISTENER", "DOCUMENT_START_SCRIPT")
        .joinToString { it + "=" + WebViewFeature.isFeatureSupported(it) }
    val args = arrayOf<Any?>(info?.packageName, info?.versionName, features, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT, isProfileIsolationDisabled())
    if (warn) {
        AppLog.w("Embedded pages: webView=%s/%s %s device=%s %s sdk=%d forced=%b", *args)
    } else {
        AppLog.i("Embedded pages use per-page host names. Embedded pages: webView=%s/%s %s device=%s %s sdk=%d forced=%b", *args)
    }
}

/** Whether pages are forced onto per-page host names (WebViewFeatures.isForced); no setting forces it. */
fun isProfileIsolationDisabled(): Boolean = false

private var staleProfilesDeleted = false

/**
 * Deletes the page profiles ("desktop-...") that earlier runs left behind
 * (WebViewFeatures.deleteDesktopProfiles). The flag is set only after every deletion, so a failure
 * leaves it for a later call to retry.
 */
fun prepareProfileIsolation() {
    if (staleProfilesDeleted) return
    val store = ProfileStore.getInstance()
    // Names are gathered first, so nothing is deleted while the store's list is walked.
    val desktopProfiles = store.allProfileNames.filter { it.startsWith("desktop-") }
    for (name in desktopProfiles) store.deleteProfile(name)
    staleProfilesDeleted = true
}

/** The app language (AndroidUtils), e.g. "zh-Hans". */
fun appLanguageTag(context: Context): String = AndroidUtils.getPreferredLanguage(context)

/**
 * The desktop web app's query for one page (WebViewFeatures.buildEmbedParams): embed mode, view,
 * id, a light theme and the language; a session page also gets frame=mobile, first.
 */
fun pageQueryParameters(view: String, id: String, lang: String): List<Pair<String, String>> =
    (if (view == "session") listOf("frame" to "mobile") else emptyList()) +
        listOf("mode" to "embed", "view" to view, "id" to id, "app_theme" to "light", "lang" to lang)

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
