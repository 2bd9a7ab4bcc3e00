/*
 * The bridge between DesktopPdfFragment's WebView and the Coremio embed page (the fragment calls it
 * PdfBridgeChannel, WebMessageHandler BridgeSession). start loads the page's embed URL and waits
 * for its "ready" message; a page that stays silent shows the LOAD state with its retry button.
 * goBack walks the page's history and closes the page at its start. Written from its callers.
 */
package unnamed

import ai.brironex.MainActivity
import android.net.Uri
import android.webkit.WebView
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.util.concurrent.CancellationException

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

    /** The page's title has not come yet; its first "state" message ends the wait. */
    @JvmField var titlePending = true

    /** Why the page cannot be used (the LOAD, CHANGED or REAUTH state), or null while it can. */
    @JvmField var authEvent: AuthEvent? = null

    /** The embed session that the desktop gave for this page's origin (refreshSession). */
    @JvmField var session: UserCredentials? = null
    @JvmField var requestId = 0

    /** The PDF preview was shown (PdfPreviewLoader) and is hidden again. */
    @JvmField var loaded = false
    @JvmField var hidden = false

    /** The actions the page offers on its item ("file-actions"), and the text it shows once a link is copied. */
    @JvmField var files: List<ActionItem> = emptyList()
    @JvmField var copiedMessage = ""
    @JvmField var awaitingFiles = false
    @JvmField var awaitingEmpty = false

    /** A flush that waits for the page's "flushed" message with the same request id. */
    @JvmField var helper: FlushRequest? = null

    class FlushRequest(@JvmField val secondary: String)

    /** The desktop's RPC over the relay ("remoteWeb.invoke": channel and args as JSON text under "data", the reply too). */
    val rpc: suspend (String, JSONArray) -> JSONObject = { method, args ->
        val desktop = desktopId() ?: throw ServiceException("desktop_unbound")
        val call = JSONObject().put("channel", method).put("args", args)
        val reply = relay().sendRequest(desktop, "remoteWeb.invoke", JSONObject().put("data", call.toString()).toString(), 30_000L)
        JSONObject(JSONObject(reply as String).getString("data"))
    }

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

    /** The page's flush came back: the waiting flush ends. */
    fun onFlushed(ok: Boolean) {
        helper = null
    }

    /** Shows the session's state: the fragment's load state with the page's auth state. */
    fun refresh() {
        fragment.updateLoadState(fragment.interactive, authEvent)
    }

    /** The page asked to sign in again: the embed session is fetched anew (a newer request drops this one's answer). */
    fun reauthenticate() {
        val id = ++requestId
        scope.launch { refreshSession(id) }
    }

    /** Sends a JSON event to the page (a web message to its origin). */
    fun emit(data: JSONObject) {
        WebViewCompat.postWebMessage(holder.view as WebView, WebMessageCompat(data.toString()), Uri.parse(expectedOrigin))
    }

    /**
     * Fetches the embed session for the page's origin from the bound desktop and updates the manager's
     * session and failure state. A result that arrives after a newer request has started is
     * dropped.
     */
    suspend fun refreshSession(intArg:Int):Unit {
        val manager = this

        val origin = manager.expectedOrigin

        var resolution:Result2

        // Any failure other than cancellation leads to this Refused(LOAD) result.
        val fallback:Result2 = Refused(AuthEvent.LOAD)

        try{

            val rpc = manager.rpc
            val array:JSONArray = JSONArray().put(JSONObject().put("origin", origin))

            val response:JSONObject = rpc.invoke("mainAPI.getCoremioEmbedSession",
                array)

            resolution = EmbedUrlUtils.parseConnectionMessage(origin, response)

        } catch(e:CancellationException) {
            // Cancellation is rethrown so the generic catch below cannot turn it into a fallback
            // result.
            throw e
        } catch(e:Exception) {
            Timber.w("coremio_session_failed: " + e.message)
            resolution = fallback
        }
        // If requestId has changed since this task was built, the result is stale: nothing is
        // updated and nobody is notified.
        if (intArg!=manager.requestId) return

        when (resolution) {

            is Authorized -> {

                val currentId = manager.session?.userId
                val resolved = resolution.credentials

                // The ids are compared before session is overwritten. A new id calls
                // onSessionChanged, and the same id calls onSessionRefreshed only while active.
                val sameSession:Boolean = currentId == resolved.userId

                manager.session = resolved
                manager.authEvent = null

                if (!sameSession) {
                    manager.start()
                } else if (manager.attached) {
                    manager.refresh()
                }

            }

            is Refused -> {
                manager.authEvent = resolution.failure
                // Only CHANGED clears the session. Other refusal states record the failure but
                // keep the previous session.
                if (resolution.failure == AuthEvent.CHANGED) {
                    manager.session = null
                    manager.start()
                }
            }
        }

        Timber.d("coremio_session_loaded failure=" + (manager.authEvent ?: ""))

        manager.refresh()

    }

    companion object {
        const val READY_TIMEOUT_MS = 15_000L
    }
}
