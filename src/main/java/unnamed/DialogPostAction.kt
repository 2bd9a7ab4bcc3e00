/*
 * Runs once a sheet's content is laid out: kind 2 sizes a BottomSheetFragment's sheet, at most
 * maxHeightRatio of the screen, opened to peekHeightRatio of it (the whole sheet if it is lower).
 */
package unnamed

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class DialogPostAction(
    private val dialog: BottomSheetDialog,
    private val kind: Int,
    private val sheet: BottomSheetFragment,
) : Runnable {
    override fun run() {
        val screenHeight = sheet.resources.displayMetrics.heightPixels
        val behavior = dialog.behavior
        behavior.maxHeight = (screenHeight * sheet.maxHeightRatio).toInt()
        behavior.peekHeight = (screenHeight * sheet.peekHeightRatio).toInt()
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
