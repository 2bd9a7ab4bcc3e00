/*
 * A Material bottom-sheet dialog that runs onDismiss however it is closed.
 */
package unnamed

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheet(context: Context, theme: Int) : BottomSheetDialog(context, theme) {
    var onDismiss: (() -> Unit)? = null

    init {
        setOnDismissListener { onDismiss?.invoke() }
    }
}
