/*
 * Reacts to a view being attached to or detached from its window on behalf of one of several
 * owners, chosen by kind at construction. On attach, kind 2 registers a touch-exploration listener
 * and kind 3 runs a one-shot attach step; the other kinds do nothing on attach. On detach, it
 * undoes registrations the owners made elsewhere: touch-exploration listeners on an
 * AccessibilityManager, global layout listeners on a ViewTreeObserver, and a view tag. Several
 * kinds remove this listener from the view inside the callback, so they fire only once.
 */
package unnamed;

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
            case 2: {
                final TouchExplorationHost host = (TouchExplorationHost) this.target;
                final AccessibilityManager touchExplorationEnabled = host.accessibilityManager;
                // Registers only when both the listener and the manager exist and the host still
                // reports being attached, so a host that is no longer attached doesn't get the
                // listener added.
                if (host.touchExplorationListener != null && touchExplorationEnabled != null) {
                    if (host.isAttachedToWindow()) {
                        touchExplorationEnabled.addTouchExplorationStateChangeListener(host.touchExplorationListener);
                    }
                }
                return;
            }
            case 3: {
                final View view2 = (View) this.target;
                // Removed before the work, so a later re-attach of the same view does not run the
                // attach step again; the detach side of kind 3 does nothing.
                view2.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener)this);
                // reads the shared view map so its holder is initialised
                final WeakHashMap views = ViewCompatHelper.viewMap;
                ViewAttachHelper.onAttached((View)view2);
                return;
            }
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
                // After the TextView's own detach handling, the listener unregisters itself and
                // clears the transition-group tag on the view it was attached to.
                TextViewSupport.onDetached((TextView)target);
                parent.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener)this);
                parent.setTag(R.id.tag_transition_group, (Object)null);
                return;
            case 1: {
                final GlobalLayoutPopup popup = (GlobalLayoutPopup)target;
                final ViewTreeObserver observer = popup.viewTreeObserver;
                // A null observer means no layout listener was registered. An observer captured
                // earlier may have died, and a dead ViewTreeObserver throws IllegalStateException,
                // so the view's current observer is stored first and the global layout listener is
                // removed from that one.
                if (observer != null) {
                    if (!observer.isAlive()) {
                        popup.viewTreeObserver = parent.getViewTreeObserver();
                    }
                    popup.viewTreeObserver.removeGlobalOnLayoutListener(popup.globalLayoutListener);
                }
                parent.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener)this);
                return;
            }
            case 2: {
                final TouchExplorationHost host = (TouchExplorationHost) target;
                final AccessibilityManager.TouchExplorationStateChangeListener listener = host.touchExplorationListener;
                // Mirror of the attach case: it removes the same listener from the same manager,
                // so attach and detach can alternate any number of times.
                if (listener != null) {
                    final AccessibilityManager touchExplorationEnabled = host.accessibilityManager;
                    if (touchExplorationEnabled != null) {
                        touchExplorationEnabled.removeTouchExplorationStateChangeListener(listener);
                    }
                }
                return;
            }
            case 3: {
                return;
            }
            case 4: {
                final HideBottomViewOnScrollBehavior hideBottomViewOnScrollBehavior = (HideBottomViewOnScrollBehavior) target;
                // Removes the behavior's listener and nulls field h, so a second detach finds
                // nothing to do; the attach side of this kind never adds it back.
                if (hideBottomViewOnScrollBehavior.h != null && hideBottomViewOnScrollBehavior.g != null ) {
                    final AccessibilityManager g = hideBottomViewOnScrollBehavior.g;
                    g.removeTouchExplorationStateChangeListener(hideBottomViewOnScrollBehavior.h);
                    hideBottomViewOnScrollBehavior.h = null;
                    return;
                }
                return;
            }
            case 5: {
                final HideViewOnScrollBehavior hideViewOnScrollBehavior = (HideViewOnScrollBehavior) target;
                // Same steps as kind 4, using the behavior's fields c and b.
                if (hideViewOnScrollBehavior.c != null && hideViewOnScrollBehavior.b != null ) {
                    final AccessibilityManager b = hideViewOnScrollBehavior.b;
                    b.removeTouchExplorationStateChangeListener(hideViewOnScrollBehavior.c);
                    hideViewOnScrollBehavior.c = null;
                    return;
                }
                return;
            }
            default: {
                // Same steps as kind 1, applied to an AnchorLayoutPopup.
                final AnchorLayoutPopup popup = (AnchorLayoutPopup)target;
                final ViewTreeObserver observer = popup.viewTreeObserver;
                if (observer != null) {
                    if (!observer.isAlive()) {
                        popup.viewTreeObserver = parent.getViewTreeObserver();
                    }
                    popup.viewTreeObserver.removeGlobalOnLayoutListener(popup.globalLayoutListener);
                }
                parent.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener)this);
                return;
            }
        }
    }
}
