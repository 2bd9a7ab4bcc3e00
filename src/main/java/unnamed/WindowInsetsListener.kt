/*
 * Routes window insets by kind. Kinds 0 and 1 go to activity helpers. Any other kind keeps the
 * view's bottom margin equal to the offset plus the bottom inset and passes on the reduced insets.
 */
package unnamed

import ai.brironex.ui.bind.BindValueActivity
import ai.brironex.ui.scan.ScanQRCodeActivity

import android.view.View
import android.view.ViewGroup

class WindowInsetsListener(
    val offset: Int,
    val kind: Int,
) : InsetsApplyListener {
    override fun onApplyInsets(
        view: View,
        insets: InsetsWrapper,
    ): InsetsWrapper {
        return when (kind) {
            0 -> BindValueActivity.applyStatusBarInsets(offset, view, insets)
            1 -> ScanQRCodeActivity.applyStatusBarInset(offset, view, insets)
            else -> {
                // Keeps the view above the bottom inset and consumes that inset.
                val impl = insets.impl
                val bottom = impl.getInsets(2).bottom
                // An offset of 16 with a bottom inset of 48 gives a margin of 64.
                val margin = offset + bottom
                // The view's layout params must be MarginLayoutParams, or the cast throws. The
                // check reassigns layoutParams, which requests a new layout, only when the margin
                // actually changes.
                if ((view.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin != margin) {
                    val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.bottomMargin = margin
                    view.layoutParams = layoutParams
                }
                impl.inset(0, 0, 0, bottom)
            }
        }
    }
}
