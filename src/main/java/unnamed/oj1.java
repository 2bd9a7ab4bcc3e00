/*
 * Records the left and top pixel position of a RecyclerView item's view in the fields a and b.
 */
package unnamed;

import android.view.View;

public final class oj1 {
    public int a;
    public int b;

    public final void a(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder) {
        View itemView = viewHolder.itemView;
        this.a = itemView.getLeft();
        this.b = itemView.getTop();
        itemView.getRight();
        itemView.getBottom();
    }
}
