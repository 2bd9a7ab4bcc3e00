/*
 * Hosts a locked-down WebView for a desktop PDF embed page and wires it to a PdfBridgeChannel. The
 * channel talks to the page through a web message listener and a document-start script, both
 * limited to the URL's origin. onCreateView builds the views, the WebView, a downloader that does
 * not follow redirects, and the bridge, then registers with the remote relay and starts the bridge
 * when the WebView supports it. onDestroyView tears this down: it retires the channel, cancels the
 * export, unregisters, and destroys the WebView. updateLoadState decides which status views are
 * visible.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.BrironexApp
import ai.brironex.R

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

import java.io.File

import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import unnamed.ObjectUtils.webViewContext

/** The Coremio connection's refusal kinds are the load states the status panel shows. */
private typealias LoadState = AuthEvent

class DesktopPdfFragment : Fragment(), BackPressHandler {

    /**
     * Nulled in onDestroyView, so updateLoadState calls made after that still store state but
     * touch no views.
     */
    @JvmField var binding: ToolbarViews? = null
    var webView: WebView? = null
    var channel: PdfBridgeChannel? = null

    /**
     * Assigned in onCreate, so it must not be read before then. onDestroyView cancels its pending
     * task but keeps the helper.
     */
    lateinit var export: FileExporter

    @JvmField var loadState: LoadState? = null
    @JvmField var interactive = true

    /**
     * Must be non-empty for the thumbs button to show; cleared in onDestroyView.
     */
    @JvmField var pdfItems: List<*> = emptyList<Any?>()

    @JvmField var overlay: ThumbnailRenderer? = null
    var desktopDeviceId: String? = null
    @JvmField var popup: PopupWindow? = null
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    var retryCount = 0
    val callback = TaskCallback(this, 16)

    val urlArg: String
        get() = requireArguments().getString("url").orEmpty()

    private val brironex: BrironexApp
        get() = requireActivity().application as BrironexApp

    val remoteAccessOrNull: RemoteAccess
        get() = brironex.remoteAccess

    /**
     * Reads desktop_binding.desktop_device_id from the settings snapshot. A missing object, a
     * missing key or a blank id gives null.
     */
    fun boundDesktop(): String? =
        ChatHub.Companion.getInstance(requireContext().applicationContext).bindingState().optJSONObject("desktop_binding")
            ?.optString("desktop_device_id")?.takeIf { !it.isBlank() }

    suspend fun loadRemoteAccess() = remoteAccessOrNull.requestSession(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        export = FileExporter(requireActivity(), this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val v = inflater.inflate(R.layout.fragment_desktop_pdf, container, false) as FrameLayout
        val restoredPanel = v.findViewById<View>(R.id.desktop_pdf_panel)!!
        val web = restoredPanel.findViewById<FrameLayout>(R.id.desktop_pdf_content)!!
        val loadingRow: TextView = restoredPanel.findViewById(R.id.desktop_pdf_title)!!
        val progress: ProgressBar = restoredPanel.findViewById(R.id.desktop_pdf_progress)!!
        val msg: TextView = restoredPanel.findViewById(R.id.desktop_pdf_message)!!
        val loadButton: Button = restoredPanel.findViewById(R.id.desktop_pdf_action)!!
        val btnDepsClose: View = restoredPanel.findViewById(R.id.desktop_pdf_status)!!

        val thumbsBtn: ImageButton = restoredPanel.findViewById(R.id.desktop_pdf_pages)!!

        val b = ToolbarViews()
        // The holder is filled before any listener can fire, so updateLoadState below finds every
        // view.
        binding = b.apply {
            titleView = loadingRow
            progressBar = progress
            messageView = msg
            actionButton = loadButton
            statusPanel = btnDepsClose
            root = v
            menuButton = thumbsBtn
        }

        restoredPanel.findViewById<ImageButton>(R.id.desktop_pdf_back)!!.setOnClickListener { onBackPressed() }
        thumbsBtn.setOnClickListener(BindingClickAction(this, 2, b))
        ViewCompat.setOnApplyWindowInsetsListener(restoredPanel) { view, insets ->
            // Pads the view by the cutout's left, top and right insets with a bottom of 0, and
            // stores the top inset in retryCount. The overlay's own insets handling is
            // switched off and it gets the same padding.
            val cutout = insets.getInsets(129)
            val cutoutTop = cutout.top
            view.setPadding(cutout.left, cutoutTop, cutout.right, 0)
            retryCount = cutoutTop
            val overlay = overlay
            if (overlay != null) {
                overlay.animateInsets = false
                overlay.applyInsets(cutout.left, cutout.top, cutout.right, 0)
            }
            insets
        }

        // A null origin becomes empty, which later makes ready false and leaves the embed channel
        // unused.
        val url = EmbedUrlUtils.getOrigin(urlArg).orEmpty()
        // Reset again with the same origin in onDestroyView.
        CoremioAccess.clearSiteData(url)

        val webView = WebView(webViewContext(requireContext()))
        val settings = webView.settings
        // JavaScript and DOM storage are on for the embed page; file and content access, form
        // saving, geolocation, extra windows and zoom are turned off below.
        settings.setJavaScriptEnabled(true)
        settings.setDomStorageEnabled(true)
        settings.setAllowFileAccess(false)
        settings.setAllowContentAccess(false)
        settings.setAllowFileAccessFromFileURLs(false)
        settings.setAllowUniversalAccessFromFileURLs(false)
        settings.setSaveFormData(false)
        settings.setGeolocationEnabled(false)
        settings.setSupportMultipleWindows(false)
        settings.setSupportZoom(false)
        settings.setMixedContentMode(1)
        settings.setCacheMode(2)
        // Third-party cookies are refused for this WebView only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false)
        webView.setBackgroundColor(-460038)
        this.webView = webView
        // Index 0 puts the WebView beneath the container's other children, so the status views
        // draw over it.
        web.addView(webView, 0, FrameLayout.LayoutParams(-1, -1))

        val pdfDir = File(requireContext().cacheDir, "coremio-pdf")
        // Redirects are not followed, so a redirect response reaches PdfDownloader as is instead
        // of being chased.
        val client = OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .build()

        val dl = PdfDownloader(pdfDir, client)
        val scope = viewLifecycleOwner.lifecycleScope
        // Passing a function lets the bridge re-read the binding each time, instead of using a
        // value captured at view creation.
        val desktopRef = ::boundDesktop
        val bridge = PdfBridgeChannel(
            urlArg,
            WebViewAction(webView, 19),
            callback,
            scope,
            ViewerAdapter(this, 1),
            ::loadRemoteAccess,
            RemoteWebFlow(0, this),
            desktopRef,
            dl::invoke,
            FeatureFlags.isWorkspaceEnabled(),
            dl::currentPdf,
        )
        channel = bridge
        webView.webViewClient = EmbedWebViewClient(bridge, 0)
        val messageHandler = WebMessageHandler(bridge, 1)

        // The embed channel needs both web message listeners and document-start scripts.
        val ready: Boolean
        // ready is false when the origin is empty or either WebView feature is missing. In that
        // case nothing is registered and the bridge never starts.
        if (url.length == 0 ||
            !WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER") ||
            !WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")
        ) {
            ready = false
        } else {
            // The listener and the script both use the one-origin set, so pages from other origins
            // get no script and cannot reach the handler.
            WebViewCompat.addWebMessageListener(webView, "coremioEmbed", setOf(url)) { _, message, sourceOrigin, isMainFrame, _ ->
                messageHandler.invoke(message.data, isMainFrame, sourceOrigin.toString())
            }
            WebViewCompat.addDocumentStartJavaScript(webView, EmbedUrlUtils.BRIDGE_SCRIPT, setOf(url))
            ready = true
        }
        loadButton.setOnClickListener(RetryClickListener(ready, bridge))
        // Initial state: interactive with no load state, which shows the progress bar and status
        // panel and hides the message, button and thumbs.
        updateLoadState(interactive = true, loadState = null)

        // A new id is made each time the view is created; onDestroyView unregisters the fragment.
        desktopDeviceId = IdGenerator.generate()
        remoteAccessOrNull.addEventListener(this, desktopDeviceId, ViewStateListener(bridge, 0))
        val relay = remoteAccessOrNull
        // Launched on the relay's own scope, so it is not cancelled with the view lifecycle scope.
        relay.scope.launch(block = RelaySessionTask(relay, this, null, 2))

        if (ready) {
            bridge.attach()
            bridge.start()
            // Reconnect runs only for a bound, non-empty device id. It runs on the view scope, so
            // it is cancelled when the view is destroyed.
            val deviceId = desktopRef()?.takeIf { it.length > 0 }
            if (deviceId != null) {
                scope.launch(block = ReconnectTask(bridge, deviceId, null, 12))
            }
        } else {
            Logger.track("coremio_embed_channel_unsupported")
            // Non-interactive with LOAD shows the message and button with the LOAD texts and hides
            // the progress bar.
            updateLoadState(interactive = false, loadState = LoadState.LOAD)
        }
        return v
    }

    fun setModal(active: Boolean) {
        // Only embed URLs hosted in MainActivity change the modal state.
        if (EmbedUrlUtils.toEmbedUrl(urlArg) != null) (activity as? MainActivity)?.setWebModal(this, active)
    }

    override fun onPause() {
        // Modal is cleared before the WebView pauses; onResume restores both in the opposite
        // order.
        setModal(false)
        webView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
        setModal(true)
    }

    override fun onDestroyView() {
        setModal(false)
        popup?.dismiss()
        val c = channel
        if (c != null) {
            // The channel is marked destroyed and given a new generation before its pending work
            // is cancelled. Its subscription is cleared after disposal so the disposer runs once.
            c.released = true
            c.generation++
            c.cancelPending()
            val s = c.subscription
            if (s != null) {
                (s.disposer as Function0<*>).invoke()
                c.subscription = null
            }
        }
        val e = export
        e.task?.cancel()
        e.task = null
        channel = null
        pdfItems = emptyList<Any?>()
        remoteAccessOrNull.detach(this)
        binding = null
        val view = webView
        // The WebView is detached from its parent and stopped before destroy().
        if (view != null) {
            (view.parent as? ViewGroup)?.removeView(view)
            view.removeJavascriptInterface("coremioEmbed")
            view.stopLoading()
            view.destroy()
        }
        webView = null
        CoremioAccess.clearSiteData(EmbedUrlUtils.getOrigin(urlArg).orEmpty())
        super.onDestroyView()
    }

    override fun onBackPressed() {
        // Back first hides a visible overlay; only when no overlay is visible does the channel
        // navigate back.
        val o = overlay?.takeIf { it.visibility == View.VISIBLE }
        if (o != null) o.hide()
        else channel?.goBack()
    }

    /**
     * Both values are stored before the binding check, so the latest state is kept even while no
     * views exist.
     */
    fun updateLoadState(interactive: Boolean, loadState: LoadState?) {
        this.interactive = interactive
        this.loadState = loadState

        val b = binding ?: return

        val tvDepsClose = b.actionButton as Button
        val tvDepsMsg = b.messageView as TextView
        val ivThumbs = b.menuButton as ImageButton
        val pdfControls = b.statusPanel as View
        val pdfProgress = b.progressBar as ProgressBar

        // The thumbs button needs PDF items, no load state and a non-interactive state.
        ivThumbs.visibility = if (pdfItems.isNotEmpty() && loadState == null && !interactive) View.VISIBLE else View.GONE

        // The status panel hides only when the state is null and non-interactive. The progress bar
        // shows only when loadState is null, while the message and button show only when it is
        // not.
        pdfControls.visibility = if (loadState == null && !interactive) View.GONE else View.VISIBLE
        pdfProgress.visibility = if (loadState == null) View.VISIBLE else View.GONE
        tvDepsMsg.visibility = if (loadState == null) View.GONE else View.VISIBLE
        tvDepsClose.visibility = if (loadState != null) View.VISIBLE else View.GONE

        // Picks the message and button texts for three cases: no state, LOAD, or any other state.
        val (msg, btn) = when (loadState) {
            null -> R.string.desktop_pdf_loading_message to R.string.button_retry
            LoadState.LOAD -> R.string.desktop_pdf_load_message to R.string.desktop_pdf_load_button
            else -> R.string.desktop_pdf_failed_message to R.string.desktop_pdf_close_button
        }

        tvDepsMsg.setText(msg)
        tvDepsClose.setText(btn)
    }

    companion object {
        // Icons are picked by the state's declaration order.
        fun iconForState(state: Enum<*>): Int = when (state.ordinal) {
            0 -> R.drawable.ic_action_save
            1 -> R.drawable.ic_action_details
            2 -> R.drawable.ic_action_share
            3 -> R.drawable.ic_action_info
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
