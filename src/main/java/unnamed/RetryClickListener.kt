/*
 * The status panel's button: loads the embed page again, when the WebView can host the bridge.
 * Written from its callers.
 */
package unnamed

import android.view.View

class RetryClickListener(@JvmField val ready: Boolean, @JvmField val bridge: BridgeSession) : View.OnClickListener {
    override fun onClick(view: View) {
        if (ready) bridge.start()
    }
}
