/*
 * Runs once a sheet's content is laid out: kind 2 sizes and styles a BottomSheetFragment's sheet
 * as the first commit's DispatchRunnable2 kind 2 does (its file stays out). Unless the sheet fits
 * its content, it is maxHeightRatio of the screen high and peeks at peekHeightRatio of it; its
 * top corners are rounded by cornerRadius dp on backgroundColor; it opens whole (and skips the
 * collapsed state) when it fits its content or the two ratios are equal, else collapsed.
 */
package unnamed

import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class DialogPostAction(
    private val dialog: BottomSheetDialog,
    private val kind: Int,
    private val sheet: BottomSheetFragment,
) : Runnable {
    override fun run() {
        val frame = dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet) ?: return
        val behavior = BottomSheetBehavior.from(frame)
        val metrics = sheet.resources.displayMetrics
        val fitContent = sheet.arguments?.getBoolean("arg_fit_content") == true
        if (!fitContent) {
            frame.layoutParams = frame.layoutParams.apply { height = (metrics.heightPixels * sheet.maxHeightRatio).toInt() }
            behavior.peekHeight = (metrics.heightPixels * sheet.peekHeightRatio).toInt()
        }
        val radius = sheet.cornerRadius * metrics.density
        frame.background = GradientDrawable().apply {
            setColor(sheet.backgroundColor)
            cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        }
        val whole = fitContent || sheet.maxHeightRatio == sheet.peekHeightRatio
        behavior.skipCollapsed = whole
        behavior.state = if (whole) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
    }
}
