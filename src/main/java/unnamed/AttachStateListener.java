/*
 * Reacts to a view being attached to or detached from its window on behalf of one of several
 * owners, chosen by kind at construction. On attach, kind 2 registers a touch-exploration listener
 * and kind 3 runs a one-shot attach step; the other kinds do nothing on attach. On detach, it
 * undoes registrations the owners made elsewhere: touch-exploration listeners on an
 * AccessibilityManager, global layout listeners on a ViewTreeObserver, and a view tag. Several
 * kinds remove this listener from the view inside the callback, so they fire only once.
 * Only kind 0 (BottomBarFragment's buttons) is kept: the bodies of kinds 1 to 5 and the default
 * were merged library copies (popup, touch-exploration and scroll-behavior listeners) that no app
 * code creates, so they were cut.
 */
package unnamed;

import ai.brironex.R;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

import java.util.WeakHashMap;

public final class AttachStateListener implements View.OnAttachStateChangeListener {

    /**
     * Selects the branch in both callbacks and the runtime type of target: 0 TextView, 1
     * GlobalLayoutPopup, 2 TouchExplorationHost, 3 View, 4 HideBottomViewOnScrollBehavior, 5
     * HideViewOnScrollBehavior. Any other value is treated as an AnchorLayoutPopup on detach and
     * does nothing on attach.
     */
    public final int kind;
    public final Object target;

    /**
     * Argument order is target then kind. A kind that doesn't match the target's type fails with
     * ClassCastException on the first callback that casts it.
     */
    public AttachStateListener(final Object o, final int kind) {
        this.kind = kind;
        this.target = o;
    }

    private void onAttachHookA(final View view) {
        // empty
    }

    private void onAttachHookB(final View view) {
        // empty
    }

    private void onAttachHookC(final View view) {
        // empty
    }

    private void onAttachHookD(final View view) {
        // empty
    }

    private void onAttachHookE(final View view) {
        // empty
    }

    private void onAttachHookF(final View view) {
        // empty
    }

    @Override
    public void onViewAttachedToWindow(final View view) {
        switch (this.kind) {
            case 0:
                this.onAttachHookA(view);
                return;
            case 1:
                this.onAttachHookB(view);
                return;
            case 4:
                this.onAttachHookC(view);
                return;
            case 5:
                this.onAttachHookD(view);
        }
    }

    @Override
    public void onViewDetachedFromWindow(final View parent) {
        final Object target = this.target;
        switch (this.kind) {
            case 0:
                // After the button's own detach handling (the bottom bar's buttons are image views
                // and layouts, not TextViews), the listener unregisters itself and
                // clears the transition-group tag on the view it was attached to.
                TextViewSupport.onDetached((View)target);
                parent.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener)this);
                parent.setTag(R.id.tag_transition_group, (Object)null);
                return;
        }
    }
}
