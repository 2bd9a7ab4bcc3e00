/*
 * Takes a click and does nothing with it, so that a tap on the bottom bar's background does not
 * reach the views under it.
 */
package unnamed

import android.view.View

class ClickConsumer : View.OnClickListener {
    override fun onClick(v: View) {}
}
