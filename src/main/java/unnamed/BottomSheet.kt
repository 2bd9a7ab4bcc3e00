/*
 * A Material bottom-sheet dialog that runs onDismiss however it is closed.
 */
package unnamed

import android.content.Context

class BottomSheet(context: Context, theme: Int) : Host(context, theme) {
    var onDismiss: (() -> Unit)? = null

    init {
        setOnDismissListener { onDismiss?.invoke() }
    }
}
