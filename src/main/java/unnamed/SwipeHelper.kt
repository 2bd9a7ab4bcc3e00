/*
 * Swipe on the note list: dragging a note card to the left uncovers its actions (favourite,
 * delete) up to actionWidth. Let go past half of it, the card stays open (openHolder) and any
 * other open card closes, as it does on a touch elsewhere; else it slides back. Cards of recordings
 * not yet saved do not move.
 */
package unnamed

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class SwipeHelper(private val actionWidth: Float) : ItemTouchHelper.Callback() {
    /** The card left open. */
    @JvmField var openHolder: RecyclerView.ViewHolder? = null

    /** The card being dragged; active while it is, and while the card it left open stays open. */
    @JvmField var activeHolder: RecyclerView.ViewHolder? = null
    @JvmField var active: Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val swipeable = (viewHolder as? NoteCardViewHolder)?.currentItem != null
        return makeMovementFlags(0, if (swipeable) ItemTouchHelper.LEFT else 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    // A card is never swiped out of the list: it only uncovers its actions.
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder) = Float.MAX_VALUE

    override fun getSwipeEscapeVelocity(defaultValue: Float) = Float.MAX_VALUE

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean,
    ) {
        val view = foregroundViewOf(viewHolder) ?: return
        if (!isCurrentlyActive) return
        if (openHolder != null && openHolder !== viewHolder) clearSelection()
        activeHolder = viewHolder
        active = true
        val start = if (openHolder === viewHolder) -actionWidth else 0f
        view.translationX = (start + dX).coerceIn(-actionWidth, 0f)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        val view = foregroundViewOf(viewHolder) ?: return
        activeHolder = null
        val open = view.translationX <= -actionWidth / 2
        // The swipe stays active while its card is left open: a touch elsewhere then closes it
        // (MainActivity.dispatchTouchEvent).
        active = open
        view.animate().translationX(if (open) -actionWidth else 0f).setDuration(150L).start()
        openHolder = if (open) viewHolder else openHolder.takeUnless { it === viewHolder }
    }

    /** Closes the open card, if any. */
    fun clearSelection() {
        openHolder?.let { foregroundViewOf(it)?.animate()?.translationX(0f)?.setDuration(150L)?.start() }
        openHolder = null
    }

    companion object {
        /** The part of a row that moves: a note card's card view. */
        @JvmStatic
        fun foregroundViewOf(holder: RecyclerView.ViewHolder): View? = (holder as? NoteCardViewHolder)?.binding?.cardNote
    }
}
