/*
 * Keeps an overlay view in sceneRoot's overlay while a transition animation runs. While it is
 * shown, targetView's overlay_view tag points to it. The overlay is removed when the animation
 * ends forward, or when the transition completes while it is still active. A pause takes it out
 * and a resume puts it back, and a reversed start re-adds it. overlayActive tracks whether the
 * overlay is currently shown, so completion doesn't remove it twice.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public final class OverlayTransitionListener extends AnimatorListenerAdapter implements ItemListener {
    /**
     * Starts true because the overlay is expected to be in place when this listener is created.
     */
    public boolean overlayActive = true;
    public final ViewGroup sceneRoot;
    public final View overlayView;
    public final View targetView;
    public final CancelableAnimation animation;

    public OverlayTransitionListener(CancelableAnimation transition, ViewGroup sceneRoot, View overlayView, View targetView) {
        this.animation = transition;
        this.sceneRoot = sceneRoot;
        this.overlayView = overlayView;
        this.targetView = targetView;
    }

    @Override
    public final void handleItem(SceneTransition transition) {
    }

    @Override
    public final void handleRemoved(SceneTransition transition) {
    }

    @Override
    public final void handleChanged(SceneTransition transition) {
        // The listener detaches itself from the transition here, so no later transition callbacks
        // reach it.
        transition.removeListener(this);
    }

    @Override
    public final void handleError(SceneTransition transition) {
    }

    @Override
    public final void handleComplete(SceneTransition transition) {
        if (this.overlayActive) {
            this.removeOverlayView();
        }
    }

    /**
     * Clears the tag before removing the overlay, so nothing finds the overlay through targetView
     * once it is gone. Setting overlayActive to false makes a later handleComplete skip the
     * removal.
     */
    public final void removeOverlayView() {
        this.targetView.setTag(R.id.overlay_view, null);
        this.sceneRoot.getOverlay().remove(this.overlayView);
        this.overlayActive = false;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.removeOverlayView();
    }

    @Override
    public final void onAnimationEnd(Animator animator, boolean isReverse) {
        // A reversed end leaves the overlay in place; only a forward end removes it.
        if (isReverse) return;
        removeOverlayView();
    }

    @Override
    public final void onAnimationPause(Animator animator) {
        // Removes the overlay view only; the tag and overlayActive stay as they are, so a resume
        // can restore the view.
        this.sceneRoot.getOverlay().remove(this.overlayView);
    }

    @Override
    public final void onAnimationResume(Animator animator) {
        // Re-adds the overlay only if it has no parent. If something else has taken it in the
        // meantime, the animation is cancelled instead of moving the view.
        if (this.overlayView.getParent() == null) {
            this.sceneRoot.getOverlay().add(this.overlayView);
        } else {
            this.animation.cancel();
        }
    }

    @Override
    public final void onAnimationStart(Animator animator, boolean isReverse) {
        // Only a reversed start restores the overlay and its tag, undoing a forward end that
        // removed them.
        if (isReverse) {
            View overlay = this.overlayView;
            this.targetView.setTag(R.id.overlay_view, overlay);
            this.sceneRoot.getOverlay().add(overlay);
            this.overlayActive = true;
        }
    }
}
