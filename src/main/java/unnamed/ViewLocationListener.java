/*
 * On each layout change, copies the view's screen x and its window's visible display frame into a
 * LayoutHost target.
 */
package unnamed;

import android.view.View;

public final class ViewLocationListener implements View.OnLayoutChangeListener {
    public final Object target;
    public final int mode;

    public ViewLocationListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.mode) {
            case 0:
                throw null;
            default:
                LayoutHost host = (LayoutHost) this.target;
                int[] loc = new int[2];
                // Only the x coordinate is kept; loc[1] is discarded.
                view.getLocationOnScreen(loc);
                host.screenX = loc[0];
                // Fills host.visibleFrame in place, so that Rect must already exist.
                view.getWindowVisibleDisplayFrame(host.visibleFrame);
                break;
        }
    }
}
