/*
 * Coordinator behavior that lays a child out normally and then reapplies its offset through a
 * ViewOffsetHelper. The helper is created on the first layout and kept for later passes, and it
 * records each fresh layout position as the base for offsets.
 */
package unnamed;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.WeakHashMap;

public abstract class ViewOffsetBehavior extends LayoutBehavior {
    public ViewOffsetHelper mViewOffsetHelper;

    public void layoutChildDefault(CoordinatorLayout coordinatorLayout, View view, int i) {
        coordinatorLayout.q(i, view);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View view, int i) {
        layoutChildDefault(coordinatorLayout, view, i);
        if (this.mViewOffsetHelper == null) {
            this.mViewOffsetHelper = new ViewOffsetHelper(view);
        }
        ViewOffsetHelper helper = this.mViewOffsetHelper;
        View view2 = (View) helper.view;
        helper.layoutTop = view2.getTop();
        helper.layoutLeft = view2.getLeft();
        ViewOffsetHelper helper2 = this.mViewOffsetHelper;
        View view3 = (View) helper2.view;
        // The offset is measured from the recorded base with a target of zero: a top of 120
        // recorded as 120 gives 0 - (120 - 120) = 0, which leaves the view where layout put it.
        int top = 0 - (view3.getTop() - helper2.layoutTop);
        WeakHashMap weakHashMap = ViewCompatState.viewMap;
        view3.offsetTopAndBottom(top);
        view3.offsetLeftAndRight(0 - (view3.getLeft() - helper2.layoutLeft));
        return true;
    }
}
