/*
 * Takes back a pending hold action when its popup menu row leaves the window.
 */
package unnamed;

import android.view.View;

public final class HoldAttachListener implements View.OnAttachStateChangeListener {
    public final View view;
    public final Runnable holdAction;

    public HoldAttachListener(View view, Runnable holdAction) {
        this.view = view;
        this.holdAction = holdAction;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        view.removeCallbacks(holdAction);
    }
}
