/*
 * A base item decoration that gives each item zero offsets and draws nothing until a subclass
 * overrides the hooks. getItemOffsets still reads the view's layout position, so it needs the view
 * to carry RecyclerView.LayoutParams.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerDecoration {
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        rect.set(0, 0, 0, 0);
    }

    public void onDraw(Canvas canvas, RecyclerView recyclerView) {
    }

    public void onDrawOver(Canvas canvas, RecyclerView recyclerView) {
    }
}
