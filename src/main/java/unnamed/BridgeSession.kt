/*
 * The bridge between DesktopPdfFragment's WebView and the Coremio embed page (the fragment calls it
 * PdfBridgeChannel, WebMessageHandler BridgeSession). start loads the page's embed URL and waits
 * for its "ready" message; a page that stays silent shows the LOAD state with its retry button.
 * goBack walks the page's history and closes the page at its start. Written from its callers.
 */
package unnamed

import ai.brironex.MainActivity
import android.webkit.WebView
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

typealias PdfBridgeChannel = BridgeSession

class BridgeSession(
    @JvmField val pageUrl: String,
    @JvmField val holder: WebViewAction,
    @JvmField val schedule: (Long, Runnable) -> () -> Unit,
    @JvmField val scope: CoroutineScope,
    @JvmField val adapter: ViewerAdapter,
    @JvmField val relay: suspend () -> RemoteAccess,
    @JvmField val listen: RemoteWebFlow,
    @JvmField val desktopId: () -> String?,
    @JvmField val fetcher: suspend (String, String, String) -> File,
    @JvmField val useCache: Boolean,
    @JvmField val currentPdf: () -> File?,
) {
    /** Pending work from this generation on is dropped by a newer start or by release. */
    @JvmField var released = false
    @JvmField var generation = 0
    @JvmField var attached = false
    @JvmField var downloadJob: Job? = null

    /** The ready wait of the current start; its disposer takes it off. */
    @JvmField var subscription: Subscription? = null

    @JvmField val expectedOrigin: String = EmbedUrlUtils.getOrigin(pageUrl).orEmpty()
    @JvmField val embedUrl: String = EmbedUrlUtils.toEmbedUrl(pageUrl) ?: pageUrl

    class Subscription(@JvmField val disposer: () -> Unit)

    private val fragment: DesktopPdfFragment
        get() = adapter.target as DesktopPdfFragment

    /** From now on the page's messages are taken. */
    fun attach() {
        attached = true
    }

    fun start() {
        if (released) return
        val started = ++generation
        cancelPending()
        fragment.updateLoadState(true, null)
        (holder.view as WebView).loadUrl(embedUrl)
        subscription = Subscription(schedule(READY_TIMEOUT_MS, Runnable {
            if (!released && generation == started) {
                subscription = null
                fragment.updateLoadState(false, AuthEvent.LOAD)
            }
        }))
    }

    /** The page said it is ready: the wait ends and the page shows. */
    fun onReady() {
        subscription?.disposer?.invoke()
        subscription = null
        fragment.updateLoadState(false, null)
    }

    fun cancelPending() {
        subscription?.disposer?.invoke()
        subscription = null
        downloadJob?.cancel()
        downloadJob = null
    }

    fun goBack() {
        val webView = holder.view as WebView
        if (webView.canGoBack()) webView.goBack()
        else (fragment.activity as? MainActivity)?.closeEditor(fragment)
    }

    companion object {
        const val READY_TIMEOUT_MS = 15_000L
    }
}
