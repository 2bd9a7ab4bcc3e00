/*
 * The sign-in page of a connector (AuthPages): a full-screen dialog whose WebView shows the
 * provider's authorization URL. The provider's redirect goes to the request's loopback listener,
 * which ends the session; closing the page first (back) ends it as cancelled.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatDialog
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled")
class AuthWebPage(activity: HostActivity, url: String, private val request: AuthRequest) : AppCompatDialog(activity) {
    init {
        val webView = WebView(ObjectUtils.webViewContext(activity))
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setOnDismissListener {
            webView.destroy()
            request.complete(JSONObject().put("status", "cancelled"))
        }
        webView.loadUrl(url)
    }

    override fun onStart() {
        super.onStart()
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
