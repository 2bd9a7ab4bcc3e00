/*
 * Listener for a fade animation on one view. While the animation runs, it moves the view onto a
 * hardware layer when the view renders overlapping content and has no layer yet, and removes that
 * layer afterwards. A normal end or a cancel resets the view's transition alpha to 1. handleError
 * saves the current alpha in a view tag, and handleRemoved clears that tag.
 */
package unnamed;
import androidx.transition.Transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class FadeAnimatorListener extends AnimatorListenerAdapter implements ItemListener {
    public final View view;
    public boolean hardwareLayerEnabled = false;

    public FadeAnimatorListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        View view = this.view;
        // Layer type 0 is LAYER_TYPE_NONE and 2 is LAYER_TYPE_HARDWARE. A view that already has a
        // layer is left alone.
        if (view.hasOverlappingRendering() && view.getLayerType() == 0) {
            this.hardwareLayerEnabled = true;
            view.setLayerType(2, null);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator, boolean z) {
        // The flag records that this listener set the layer, so only that layer is removed and a
        // layer the view already had survives.
        boolean z2 = this.hardwareLayerEnabled;
        View view = this.view;
        if (z2) {
            view.setLayerType(0, null);
        }
        // The boolean is the reverse flag; a reversed end keeps the current alpha instead of
        // resetting it to 1.
        if (z) {
            return;
        }
        MathUtils2 compat = ViewAlphaHelper.impl;
        compat.setTransitionAlpha(view, 1.0f);
        compat.getClass();
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The single-argument end is treated as a forward end, so alpha is reset.
        onAnimationEnd(animator, false);
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        ViewAlphaHelper.impl.setTransitionAlpha(this.view, 1.0f);
    }

    @Override
    public final void handleRemoved(Transition dataTransferItem) {
        this.view.setTag(R.id.transitionAlpha, null);
    }

    @Override
    public final void handleError(Transition dataTransferItem) {
        View view = this.view;
        // Visibility 0 is VISIBLE. A hidden or gone view stores 0 instead of its transition alpha.
        view.setTag(R.id.transitionAlpha, Float.valueOf(view.getVisibility() == 0 ? ViewAlphaHelper.impl.getTransitionAlpha(view) : 0.0f));
    }

    @Override
    public final void handleItem(Transition dataTransferItem) {
    }

    @Override
    public final void handleChanged(Transition dataTransferItem) {
    }

    @Override
    public final void dispatchItem(Transition dataTransferItem) {
    }

    @Override
    public final void handleComplete(Transition dataTransferItem) {
    }
}
