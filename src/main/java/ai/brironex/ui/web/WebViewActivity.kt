/*
 * Hosts one web page in an AgentWeb view that fills webContainer, with a toolbar titled and a page
 * addressed by intent extras. onCreate sets up the system bars, toolbar and web view in that
 * order, and the loading overlay is shown before the page starts and kept above the web view.
 * showLoading, hideLoading, filePathCallback and fileChooserLauncher are public, so code outside
 * the class can toggle the overlay and answer file-chooser requests. Lifecycle calls and key
 * events are forwarded to AgentWeb before the activity's own handling.
 */
package ai.brironex.ui.web

import ai.brironex.R
import ai.brironex.databinding.ActivityWebviewBinding
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.FrameLayout
import com.gyf.immersionbar.ImmersionBar
import com.just.agentweb.AgentWeb
import unnamed.AgentWebClient
import unnamed.FileChooserContract
import unnamed.HostActivity
import unnamed.WebViewChromeClient

class WebViewActivity : HostActivity() {

    companion object {
        const val EXTRA_URL = "extra_url"
        const val EXTRA_TITLE = "extra_title"
    }

    lateinit var binding: ActivityWebviewBinding

    private lateinit var agentWeb: AgentWeb

    /**
     * A missing extra becomes an empty string, which is passed to go() unchanged.
     */
    private val url: String by lazy {
        intent.getStringExtra(EXTRA_URL) ?: ""
    }

    /**
     * Null when the extra is absent, in which case the toolbar shows an empty title.
     */
    @get:JvmName("getPageTitle")
    val title: String? by lazy {
        intent.getStringExtra(EXTRA_TITLE)
    }

    /**
     * If this is null when a chooser result arrives, the picked files are dropped.
     */
    @JvmField
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    // Hands the picked files (or null) back to the pending WebView file chooser.
    @JvmField
    val fileChooserLauncher = registerForActivityResult(FileChooserContract(6)) { result ->
        val uris = if (result.resultCode == RESULT_OK) {
            val data = result.data
            // Multiple selections arrive as clipData, which is checked first, and a single pick
            // arrives in data.data. For example, three picked images give an array of three URIs,
            // while cancelling or returning no data gives null.
            when {
                data?.clipData != null -> {
                    val clipData = data.clipData!!
                    Array(clipData.itemCount) { i ->
                        clipData.getItemAt(i).uri
                    }
                }
                data?.data != null -> arrayOf(data.data!!)
                else -> null
            }
        } else null
        filePathCallback?.onReceiveValue(uris)
        // Cleared so each callback receives a value at most once.
        filePathCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must exist before the init calls, all of which read its views.
        binding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initImmersionBar()
        initToolbar()
        initWebView()
    }

    private fun initImmersionBar() {
        ImmersionBar.with(this, false)
            .statusBarColor(R.color.text_inverse)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.text_inverse)
            .navigationBarDarkIcon(true)
            .init()
    }

    private fun initToolbar() {
        binding.toolbar.apply {
            // The left side is the toolbar's title and the qualified right side is the activity's
            // lazy extra.
            this.title = this@WebViewActivity.title ?: ""
            setNavigationIcon(R.drawable.icon_chevron_left)
            setNavigationOnClickListener { finish() }
        }
    }

    private fun initWebView() {
        showLoading()
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(binding.webContainer, -1, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
            .useDefaultIndicator(
                getColor(R.color.primary_500), 2
            )
            .setWebViewClient(AgentWebClient(this))
            .setWebChromeClient(WebViewChromeClient(this))
            .createAgentWeb()
            .ready()
            .go(url)
        // The web view is added after showLoading raised the overlay, so the overlay is raised
        // again to stay on top.
        binding.loadingOverlay.bringToFront()
    }

    fun showLoading() {
        binding.loadingOverlay.bringToFront()
        // Cancels a running fade from hideLoading so its end action cannot hide the overlay again.
        // The alpha is reset because the fade may have stopped partway.
        binding.loadingOverlay.animate().cancel()
        binding.loadingOverlay.alpha = 1f
        binding.loadingOverlay.visibility = View.VISIBLE
    }

    fun hideLoading() {
        // An already hidden overlay returns early, so repeated calls do not restart the fade.
        if (binding.loadingOverlay.visibility != View.VISIBLE) return
        binding.loadingOverlay.animate().cancel()
        binding.loadingOverlay.animate()
            .alpha(0f)
            .setDuration(180)
            .withEndAction {
                // Alpha is restored to 1 so the next showLoading starts fully opaque.
                binding.loadingOverlay.visibility = View.GONE
                binding.loadingOverlay.alpha = 1f
            }
            .start()
    }

    override fun onPause() {
        agentWeb.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        agentWeb.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onDestroy() {
        agentWeb.webLifeCycle.onDestroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A key that AgentWeb consumes never reaches the default activity handling.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
