/*
 * Runs when an action bar animation ends; mode selects the cleanup. Mode 0 finishes a hide: it
 * resets translations, makes the container GONE (8), ends the transition, clears the running
 * animation, destroys the pending action mode through its callback and asks the overlay layout for
 * new insets. Every other mode only clears the animation and requests a layout.
 */
package unnamed;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import java.util.WeakHashMap;

public final class AnimationEndRunnable extends ActiveChecks {
    public final int mode;
    public final WindowActionBar actionBar;

    public AnimationEndRunnable(WindowActionBar actionBar, int mode) {
        super();
        this.mode = mode;

        this.actionBar = actionBar;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                actionBar.currentAnimation = null;
                actionBar.containerView.requestLayout();
                return;
            case 0:
                // Translation is reset only when content animations were on and there is a content
                // view to move back.
                if (actionBar.contentAnimationsEnabled && actionBar.contentView != null) {
                    actionBar.contentView.setTranslationY(0.0f);
                    actionBar.containerView.setTranslationY(0.0f);
                }
                actionBar.containerView.setVisibility(8);
                actionBar.containerView.setTransitioning(false);
                actionBar.currentAnimation = null;
                PrefsStore prefsStore = actionBar.modeCallback;
                if (prefsStore != null) {
                    prefsStore.onDestroyMode(actionBar.pendingMode);
                    // Both fields are cleared after the callback so the same mode is not destroyed
                    // twice.
                    actionBar.pendingMode = null;
                    actionBar.modeCallback = null;
                }
                ActionBarOverlayLayout overlayLayout = actionBar.overlayLayout;
                if (overlayLayout != null) {
                    WeakHashMap viewMap = TagStore.viewMap;
                    ViewInsetsHelper.requestApplyInsets(overlayLayout);
                }
                return;
        }
    }
}
