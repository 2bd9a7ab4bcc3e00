/*
 * Runs one of two deferred actions on a PopupDelegate. Id 0 dispatches the pending flag bits and
 * resets showing. Any other id shows the popup window and either fades its content in or makes it
 * visible at once.
 */
package unnamed;

import android.view.View;

/** Runnables for PopupDelegate's pending work. */
public final class PopupRunnable implements Runnable {
    public final int id;
    public final PopupDelegate owner;

    public PopupRunnable(PopupDelegate popup, int i) {
        this.id = i;
        this.owner = popup;
    }

    @Override
    public final void run() {
        switch (id) {
            case 0:
                PopupDelegate popup = owner;
                // Only bits 1 and 4096 are acted on, mapped to dispatchFlag(0) and
                // dispatchFlag(108) in that order. For example, pendingFlags 4097 dispatches 0 and
                // then 108, and any other bits are simply dropped when the field is cleared.
                if ((popup.pendingFlags & 1) != 0) {
                    popup.dispatchFlag(0);
                }
                if ((popup.pendingFlags & 4096) != 0) {
                    popup.dispatchFlag(108);
                }
                // Both fields are reset after dispatch, so a flag set during a dispatchFlag call
                // is cleared too.
                popup.showing = false;
                popup.pendingFlags = 0;
                return;
            default:
                final PopupDelegate popup2 = owner;
                popup2.popupWindow.showAtLocation(popup2.contentView, 55, 0, 0);
                ViewPropertyAnimatorHelper viewPropertyAnimatorHelper = popup2.animator;
                // Any running animation is cancelled before a new fade starts or the alpha is
                // forced to 1.
                if (viewPropertyAnimatorHelper != null) {
                    viewPropertyAnimatorHelper.cancelAnimation();
                }
                // The fade runs only when animated is set and the anchor exists and has been laid
                // out. Otherwise the content becomes fully opaque and visible at once.
                if (popup2.animated) {
                    View view = popup2.anchorView;
                    if (view != null && view.isLaidOut()) {
                        popup2.contentView.setAlpha(0.0f);
                        ViewPropertyAnimatorHelper viewPropertyAnimatorHelper2 = TagStore.helperFor(popup2.contentView);
                        viewPropertyAnimatorHelper2.animateAlpha(1.0f);
                        // The helper is stored so the next run of this branch can cancel it first.
                        popup2.animator = viewPropertyAnimatorHelper2;
                        viewPropertyAnimatorHelper2.setAnimationListener(new PopupAnimationListener(this, 0));
                        return;
                    }
                }
                popup2.contentView.setAlpha(1.0f);
                // 0 is View.VISIBLE.
                popup2.contentView.setVisibility(0);
                return;
        }
    }
}
