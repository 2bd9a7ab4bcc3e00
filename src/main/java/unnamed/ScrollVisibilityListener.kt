/*
 * Listens to RecyclerView scrolling and picks one of two behaviours by variant on every onScrolled
 * call. Variant 0 recomputes a ScrollVisibility's scrollbar need and thumb geometry from the
 * list's offsets and ranges. Any other variant shows or hides MainActivity's desktop status bar
 * based on the accumulated vertical scroll distance.
 */
package unnamed

import ai.brironex.MainActivity
import androidx.recyclerview.widget.RecyclerView

class ScrollVisibilityListener(@JvmField val target: Any, @JvmField val variant: Int) : ScrollListener() {
    private fun scrollIndicator(scroller: ScrollVisibility, recyclerView: RecyclerView) {
        val horizontalOffset = recyclerView.computeHorizontalScrollOffset()
        val computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset()
        val minimumRange: Int = scroller.scrollbarMinimumRange
        val computeVerticalScrollRange: Int = scroller.recyclerView.computeVerticalScrollRange()
        val height: Int = scroller.recyclerViewHeight
        // A bar is needed only when the content is longer than the view and the view is at least
        // minimumRange. For example, range 3000, height 1000 and minimum 100 need a bar.
        scroller.needVerticalScrollbar = computeVerticalScrollRange - height > 0 && height >= minimumRange
        val computeHorizontalScrollRange: Int = scroller.recyclerView.computeHorizontalScrollRange()
        val width: Int = scroller.recyclerViewWidth
        scroller.needHorizontalScrollbar = computeHorizontalScrollRange - width > 0 && width >= minimumRange
        val needVertical: Boolean = scroller.needVerticalScrollbar
        // When neither bar is needed, setState(0) is called only if the state is not already 0.
        if (!needVertical && !scroller.needHorizontalScrollbar) {
            if (scroller.state != 0) {
                scroller.setState(0)
                return
            }
            return
        }
        if (needVertical) {
            val f = height.toFloat()
            scroller.verticalThumbCenterY = ((computeVerticalScrollOffset + (f / 2.0f)) * f / computeVerticalScrollRange).toInt()
            // The thumb length is proportional to the visible share of the content. For example,
            // 1000*1000/3000 gives 333, capped at the view height.
            scroller.verticalThumbHeight = Math.min(height, (height * height) / computeVerticalScrollRange)
        }
        if (scroller.needHorizontalScrollbar) {
            val f = width.toFloat()
            scroller.horizontalThumbCenterX = ((horizontalOffset + (f / 2.0f)) * f / computeHorizontalScrollRange).toInt()
            scroller.horizontalThumbWidth = Math.min(width, (width * width) / computeHorizontalScrollRange)
        }
        val state: Int = scroller.state
        // Only states 0 and 1 move to 1, and any other state is left alone.
        if (state == 0 || state == 1) {
            scroller.setState(1)
        }
    }

    private fun scrollDesktopStatus(activity: MainActivity, recyclerView: RecyclerView, dy: Int) {
        // At the very top the offset is cleared and the bar is always shown.
        if (!recyclerView.canScrollVertically(-1)) {
            val visibility: DesktopScrollVisibility = activity.desktopScrollVisibility
            visibility.offset = 0
            visibility.visible = true
            activity.setDesktopStatusVisible(true)
        } else if (recyclerView.getScrollState() != 0) {
            val visibility: DesktopScrollVisibility = activity.desktopScrollVisibility
            val threshold: Int = visibility.threshold
            if (dy != 0) {
                // Restart the accumulated distance when the scroll direction changes.
                if ((dy > 0) != (visibility.offset > 0)) {
                    visibility.offset = 0
                }
                // With threshold 50, offset 40 and dy 20, the sum 60 clamps to 50 and the bar
                // hides. Showing it again takes an upward run reaching -50.
                visibility.offset = RangeMath.clamp(visibility.offset + dy, -threshold, threshold)
                if (visibility.offset >= threshold) {
                    visibility.visible = false
                }
                if (visibility.offset <= (-threshold)) {
                    visibility.visible = true
                }
            }
            activity.setDesktopStatusVisible(visibility.visible)
        }
        // The backdrops are refreshed on every call, whichever branch ran.
        activity.refreshHomeBackdrops()
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        when (variant) {
            0 -> scrollIndicator(
                target as ScrollVisibility,
                view,
            )

            else -> scrollDesktopStatus(
                target as MainActivity,
                view,
                dy,
            )
        }
    }
}
