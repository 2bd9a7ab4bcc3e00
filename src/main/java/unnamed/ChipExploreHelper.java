/*
 * Gives a Chip's virtual accessibility children node info, focus lookup and actions, all served
 * from the shared ChipAccessHost state. Node info comes from owner.createVirtualNode. The ids with
 * accessibility and input focus live on the owner, and Integer.MIN_VALUE means nothing holds that
 * focus. performVirtualAction sends id -1 to the host view and handles the others here.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.WeakHashMap;

public final class ChipExploreHelper extends AdapterUpdateCallback {
    public final ChipAccessHost owner;

    public ChipExploreHelper(ChipAccessHost accessHost) {
        super(0);
        this.owner = accessHost;
    }

    @Override
    public final NodeInfoCompat createNodeInfo(int virtualViewId) {
        // AccessibilityNodeInfo.obtain(info) returns a copy, so the wrapper holds its own node
        // rather than the one the owner built.
        return new NodeInfoCompat(AccessibilityNodeInfo.obtain(this.owner.createVirtualNode(virtualViewId).node));
    }

    @Override
    public final NodeInfoCompat findFocusedNode(int focus) {
        ChipAccessHost accessHost = this.owner;
        // 2 equals AccessibilityNodeInfo.FOCUS_ACCESSIBILITY, so it picks the
        // accessibility-focused id; any other value, FOCUS_INPUT included, picks the input-focused
        // id.
        int virtualId = focus == 2 ? accessHost.accessibilityFocusId : accessHost.inputFocusId;
        if (virtualId == Integer.MIN_VALUE) {
            return null;
        }
        return createNodeInfo(virtualId);
    }

    @Override
    public final boolean performVirtualAction(int virtualViewId, int action, Bundle arguments) {
        ChipAccessHost accessHost = this.owner;
        View view = accessHost.view;
        // Id -1 stands for the host view itself, so the action goes to the real view instead of a
        // virtual child.
        if (virtualViewId == -1) {
            WeakHashMap weakHashMap = ViewTags.tags;
            return view.performAccessibilityAction(action, arguments);
        }
        boolean z = false;
        if (action == AccessibilityNodeInfo.ACTION_FOCUS) {
            return accessHost.requestFocus(virtualViewId);
        }
        if (action == AccessibilityNodeInfo.ACTION_CLEAR_FOCUS) {
            return accessHost.clearFocus(virtualViewId);
        }
        if (action != AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
            if (action == AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS) {
                // A clear request for an id that does not hold accessibility focus does nothing
                // and falls through to return false.
                if (this.owner.accessibilityFocusId == virtualViewId) {
                    this.owner.accessibilityFocusId = Integer.MIN_VALUE;
                    view.invalidate();
                    // The id is reset and the view invalidated before the event goes out, so
                    // listeners see the new state.
                    this.owner.sendEvent(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                    return true;
                }
            } else {
                Chip chip = accessHost.chip;
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    // Id 0 clicks the chip as a whole through performClick, which runs its normal
                    // click handling.
                    if (virtualViewId == 0) {
                        return chip.performClick();
                    }
                    // Id 1 plays the click sound and calls the chip's OnClickListener; it reports
                    // true only if a listener was set.
                    if (virtualViewId == 1) {
                        chip.playSoundEffect(0);
                        View.OnClickListener onClickListener = chip.Q;
                        if (onClickListener != null) {
                            onClickListener.onClick(chip);
                            z = true;
                        }
                        if (chip.j0) {
                            chip.i0.p(1, 1);
                        }
                        return z;
                    }
                }
            }
        } else {
            AccessibilityManager accessibilityManager = accessHost.accessibilityManager;
            // Accessibility focus is granted only while accessibility and touch exploration are
            // both on; otherwise the method returns false.
            if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                int focusedId = this.owner.accessibilityFocusId;
                // Asking again for the id that already has focus returns false without sending
                // events.
                if (focusedId != virtualViewId) {
                    // The previous holder is cleared first, with its own cleared event, so at most
                    // one virtual child holds accessibility focus.
                    if (focusedId != Integer.MIN_VALUE) {
                        this.owner.accessibilityFocusId = Integer.MIN_VALUE;
                        view.invalidate();
                        this.owner.sendEvent(focusedId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                    }
                    this.owner.accessibilityFocusId = virtualViewId;
                    view.invalidate();
                    this.owner.sendEvent(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    return true;
                }
            }
        }
        return false;
    }
}
