/*
 * The presentation page's answer after its script ran (BrironexPresentationClient, kind 1): whether
 * it can go to a slide. A reader opened at a page goes to that slide; when it cannot, the overlay
 * says the place was not found.
 */
package unnamed

import android.webkit.ValueCallback

class ScriptResultCallback(
    private val host: PageOverlayView,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        val page = host.theme?.page ?: return
        if (host.isClosing) return
        if (value == "true") host.webView.evaluateJavascript("window.brironexGoToSlide($page)", null) else host.showToast()
    }
}
