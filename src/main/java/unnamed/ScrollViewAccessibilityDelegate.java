/*
 * Gives accessibility behavior chosen by kind. Kinds 0 and 2 drop collection info, kind 1 reports
 * not scrollable, and any other kind except 3 hides the node. Kind 3 gives a NestedScrollView the
 * semantics of a ScrollView: the class name, scroll position and range in events, scroll actions
 * that depend on position, and page-sized scrolling when those actions run. For events and
 * actions, every kind other than 3 defers to the base delegate.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

public final class ScrollViewAccessibilityDelegate
extends AccessibilityDelegateBase {
    /**
     * Fixed at construction. Kind 3 casts the view to NestedScrollView, so it must only be
     * attached to one.
     */
    public final int kind;

    public ScrollViewAccessibilityDelegate(int n) {
        super();
        this.kind = n;
    }

    @Override
    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        switch (this.kind) {
            default: {
                super.onInitializeAccessibilityEvent(view, event);
                return;
            }
            // Case 3 leaves the switch and continues into the scroll-view handling below.
            case 3: 
        }
        super.onInitializeAccessibilityEvent(view, event);
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        event.setClassName(ScrollView.class.getName());
        // An event is scrollable only when there is content beyond the viewport, meaning a
        // positive scroll range.
        event.setScrollable(nestedScrollView.getScrollRange() > 0);
        event.setScrollX(nestedScrollView.getScrollX());
        event.setScrollY(nestedScrollView.getScrollY());
        event.setMaxScrollX(nestedScrollView.getScrollX());
        event.setMaxScrollY(nestedScrollView.getScrollRange());
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, NodeInfoWrapper info) {
        int n = this.kind;
        // The original delegate always fills the node first; each kind then adjusts the result.
        View.AccessibilityDelegate accessibilityDelegate = this.originalDelegate;
        switch (n) {
            default: {
                AccessibilityNodeInfo nodeInfo = info.info;
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                // Any kind outside 0 to 3 lands here and hides the node from accessibility users.
                nodeInfo.setVisibleToUser(false);
                return;
            }
            case 0: {
                AccessibilityNodeInfo nodeInfo = info.info;
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                nodeInfo.setCollectionInfo(null);
                return;
            }
            case 1: {
                AccessibilityNodeInfo nodeInfo = info.info;
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                nodeInfo.setScrollable(false);
                return;
            }
            case 2: {
                AccessibilityNodeInfo nodeInfo = info.info;
                accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                nodeInfo.setCollectionInfo(null);
                return;
            }
            case 3: 
        }
        AccessibilityNodeInfo nodeInfo = info.info;
        accessibilityDelegate.onInitializeAccessibilityNodeInfo(view, nodeInfo);
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        info.setClassName(ScrollView.class.getName());
        // A disabled view, or one with nothing to scroll, keeps the class name but gets no scroll
        // actions.
        if (!nestedScrollView.isEnabled()) return;
        int n2 = nestedScrollView.getScrollRange();
        if (n2 <= 0) return;
        nodeInfo.setScrollable(true);
        // Backward actions appear only past the top, and forward actions only below the end. For a
        // range of 500, scrollY 0 offers only forward, scrollY 500 offers only backward, and 200
        // offers both.
        if (nestedScrollView.getScrollY() > 0) {
            info.addAction(NodeAction.SCROLL_BACKWARD);
            info.addAction(NodeAction.SCROLL_UP);
        }
        if (nestedScrollView.getScrollY() >= n2) return;
        info.addAction(NodeAction.SCROLL_FORWARD);
        info.addAction(NodeAction.SCROLL_DOWN);
    }

    @Override
    public boolean performAccessibilityAction(View view, int n, Bundle bundle) {
        switch (this.kind) {
            default: {
                return super.performAccessibilityAction(view, n, bundle);
            }
            case 3: 
        }
        // The base delegate gets the action first; page scrolling runs only if it declines.
        if (super.performAccessibilityAction(view, n, bundle)) {
            return true;
        }
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        if (!nestedScrollView.isEnabled()) return false;
        int n2 = nestedScrollView.getHeight();
        Rect rect = new Rect();
        // With no transform and a visible view, only the on-screen height counts as the viewport;
        // otherwise the full height is used.
        if (nestedScrollView.getMatrix().isIdentity() && nestedScrollView.getGlobalVisibleRect(rect)) {
            n2 = rect.height();
        }
        // 4096 is the platform's scroll-forward action and skips to the forward code below. 8192
        // or scroll-up scrolls back, scroll-down also scrolls forward, and anything else returns
        // false.
        if (n != 4096) {
            if (n == 8192 || n == android.R.id.accessibilityActionScrollUp) {
                // Scroll back by one viewport height
                int viewport = n2 - nestedScrollView.getPaddingBottom() - nestedScrollView.getPaddingTop();
                // For height 1000 with padding 50 and 50, the viewport is 900, so scrollY 400
                // targets max(400 - 900, 0) = 0. Already being at 0 returns false.
                int target = Math.max(nestedScrollView.getScrollY() - viewport, 0);
                if (target == nestedScrollView.getScrollY()) return false;
                // Both arguments are offsets from the current position: x moves to 0 and y to the
                // target.
                nestedScrollView.v(0 - nestedScrollView.getScrollX(), target - nestedScrollView.getScrollY(), true);
                return true;
            }
            if (n != android.R.id.accessibilityActionScrollDown) return false;
        }
        // Scroll forward by one viewport height
        int viewport = n2 - nestedScrollView.getPaddingBottom() - nestedScrollView.getPaddingTop();
        // Clamped to the scroll range: scrollY 400 with viewport 900 and range 1000 targets 1000,
        // not 1300.
        int target = Math.min(nestedScrollView.getScrollY() + viewport, nestedScrollView.getScrollRange());
        if (target == nestedScrollView.getScrollY()) return false;
        nestedScrollView.v(0 - nestedScrollView.getScrollX(), target - nestedScrollView.getScrollY(), true);
        return true;
    }
}
