/*
 * Drives a view's property animator through a weak reference, so holding this helper doesn't keep
 * the view alive. Every method silently does nothing once the view has been collected.
 * View.animate() returns the view's shared ViewPropertyAnimator, so duration, listener, cancel and
 * property calls made here all act on that one animator. Duration and listener should therefore be
 * set before the alpha or translation call they are meant to affect.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewPropertyAnimatorHelper {

    public final WeakReference<View> viewRef;

    public ViewPropertyAnimatorHelper(final View view) {
        this.viewRef = new WeakReference<View>(view);
    }

    public void animateAlpha(final float n) {
        final View view = (View)this.viewRef.get();
        if (view != null) {
            view.animate().alpha(n);
        }
    }

    public void animateTranslationY(final float n) {
        final View view = (View)this.viewRef.get();
        if (view != null) {
            view.animate().translationY(n);
        }
    }

    public void cancelAnimation() {
        final View view = (View)this.viewRef.get();
        if (view != null) {
            view.animate().cancel();
        }
    }

    public void setAnimationDuration(final long duration) {
        final View view = (View)this.viewRef.get();
        if (view != null) {
            view.animate().setDuration(duration);
        }
    }

    public void setAnimationListener(final DrawableReplacementSpan listener) {
        final View view = (View)this.viewRef.get();
        if (view != null) {
            if (listener != null) {
                // The listener is wrapped together with the view it animates; passing null clears
                // any listener set earlier.
                view.animate().setListener(new AnimatorListenerBridge((DrawableReplacementSpan)listener, view));
            }
            else {
                view.animate().setListener((Animator.AnimatorListener)null);
            }
        }
    }
}
