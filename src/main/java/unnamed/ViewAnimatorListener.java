/*
 * Listens to one RecyclerView item's translation animation and restores state when it ends or is
 * cancelled. Cancelling snaps each shifted axis back to zero. Ending detaches this listener from
 * the ViewPropertyAnimator, then hands the view holder to the dispatcher, removes it from the
 * dispatcher's p collection and calls i, in that order.
 */
package unnamed;
import androidx.recyclerview.widget.DefaultItemAnimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ViewAnimatorListener extends AnimatorListenerAdapter {
    public final DefaultItemAnimator dispatcher;
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder;
    public final int shiftX;
    public final View view;
    public final ViewPropertyAnimator animator;
    public final int shiftY;

    public ViewAnimatorListener(DefaultItemAnimator itemAnimator, androidx.recyclerview.widget.RecyclerView.ViewHolder qVar, int i, View view, int i2, ViewPropertyAnimator viewPropertyAnimator) {
        this.dispatcher = itemAnimator;
        this.viewHolder = qVar;
        this.shiftX = i;
        this.view = view;
        this.shiftY = i2;
        this.animator = viewPropertyAnimator;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Only axes with a non-zero shift are reset: shiftX 40 with shiftY 0 resets X only.
        if (this.shiftX != 0) {
            this.view.setTranslationX(0);
        }
        if (this.shiftY != 0) {
            this.view.setTranslationY(0);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The listener is cleared first because a ViewPropertyAnimator belongs to its view and is
        // reused, so later animations on that view would otherwise call back into this instance.
        this.animator.setListener(null);
        DefaultItemAnimator itemAnimator = this.dispatcher;
        androidx.recyclerview.widget.RecyclerView.ViewHolder qVar = this.viewHolder;
        itemAnimator.dispatchMoveFinished(qVar);
        itemAnimator.p.remove(qVar);
        itemAnimator.i();
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        dispatcher.getClass();
    }
}
