/*
 * Watches the main screen's note rows: when they change after the screen asked to go to the top
 * (scrollToTop, e.g. for a new recording row), the list scrolls to its first row, once.
 */
package unnamed

import ai.brironex.MainActivity
import androidx.recyclerview.widget.RecyclerView

class ScrollObserver(private val activity: MainActivity) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() = scrollIfPending()

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = scrollIfPending()

    private fun scrollIfPending() {
        if (!activity.pendingScrollToTop) return
        activity.pendingScrollToTop = false
        activity.binding.rvNotes.scrollToPosition(0)
    }
}
