/*
 * Listens to the main list's scrolling and shows or hides MainActivity's desktop status bar
 * based on the accumulated vertical scroll distance. (Variant 0, a copy of the RecyclerView
 * library's fast-scroller geometry that nothing created, is left out.)
 */
package unnamed

import ai.brironex.MainActivity
import androidx.recyclerview.widget.RecyclerView

class ScrollVisibilityListener(@JvmField val target: Any, @JvmField val variant: Int) : RecyclerView.OnScrollListener() {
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
                visibility.offset = (visibility.offset + dy).coerceIn(-threshold, threshold)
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
        scrollDesktopStatus(target as MainActivity, view, dy)
    }
}
