/*
 * Layout-change listener whose behaviour depends on action. The bottom bar is refreshed when the
 * view's width changes, while a sheet dialog reapplies insets on every layout.
 */
package unnamed;

import ai.brironex.ui.main.BottomBarFragment;

import android.view.View;

public final class ViewLayoutListener implements View.OnLayoutChangeListener {
    public final int action;
    /**
     * Target object; its runtime type must match action, or the cast in onLayoutChange fails.
     */
    public final Object dialog;

    public ViewLayoutListener(Object obj, int action) {
        this.action = action;
        this.dialog = obj;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.action) {
            case 0:
                BottomBarFragment bottomBarFragment = (BottomBarFragment) this.dialog;
                // Only width changes matter here; a height-only change leaves the bar alone.
                if (right - left != oldRight - oldLeft) {
                    bottomBarFragment.updateVisibility();
                }
                break;
            default:
                // Unlike the other actions, this runs on every layout, even when the size is
                // unchanged.
                ContainerSheetDialog.applyInsets((ContainerSheetDialog) this.dialog);
                break;
        }
    }
}
