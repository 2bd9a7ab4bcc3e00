/*
 * Space between the items of a list: kind 1 puts it between items side by side, kind 0 between
 * items one under another; none before the first item.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val spacing: Int, private val kind: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) <= 0) return
        if (kind == 1) outRect.left = spacing else outRect.top = spacing
    }
}
