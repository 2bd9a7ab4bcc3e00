/*
 * Forwards every view-tree scroll change to the owning popup so it can recompute its position.
 */
package unnamed;

import android.view.ViewTreeObserver;

public final class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    public final ScrollAwarePopup owner;

    public ScrollChangeListener(ScrollAwarePopup owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrollChanged() {
        owner.updatePosition();
    }
}
