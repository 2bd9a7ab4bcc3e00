/*
 * Runs the owner's popup resize task immediately when the list inside the popup starts a touch
 * scroll.
 */
package unnamed;

import android.widget.AbsListView;
import android.widget.PopupWindow;

public final class PopupScrollListener implements AbsListView.OnScrollListener {
    public final PopupController owner;

    public PopupScrollListener(PopupController owner) {
        this.owner = owner;
    }

    @Override
    public final void onScroll(AbsListView view, int first, int visible, int total) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int status) {
        PopupController owner = this.owner;
        ResizePopupTask runnable = owner.resizeRunnable;
        PopupWindow popupWindow = owner.popup;
        // Status 1 is SCROLL_STATE_TOUCH_SCROLL and input method mode 2 is
        // INPUT_METHOD_NOT_NEEDED. The pending callback is removed first so that the resize runs
        // once now and does not run again later.
        if (status == 1 && popupWindow.getInputMethodMode() != 2 && popupWindow.getContentView() != null) {
            owner.handler.removeCallbacks(runnable);
            runnable.run();
        }
    }
}
