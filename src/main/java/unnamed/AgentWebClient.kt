/*
 * Web view client of WebViewActivity's AgentWeb page: when a page has finished loading, the
 * activity's loading overlay fades out.
 */
package unnamed

import ai.brironex.ui.web.WebViewActivity
import android.webkit.WebView
import android.webkit.WebViewClient

class AgentWebClient(private val activity: WebViewActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        activity.hideLoading()
    }
}
