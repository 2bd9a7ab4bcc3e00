/*
 * Animator listener that forwards the animation events of a zb0 owner to its Animatable2Compat.AnimationCallback callbacks, with
 * caseIndex choosing which event does any work. Case 0 acts on start and case 1 on end; every
 * other combination only calls the superclass.
 */
package unnamed;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;

public final class TransitionAnimatorListener extends AnimatorListenerAdapter {
    /**
     * Values other than 0 and 1 leave both callbacks doing nothing beyond super.
     */
    public final int caseIndex;
    public final zb0 owner;

    public TransitionAnimatorListener(zb0 owner, int caseIndex) {
        super();
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (caseIndex) {
            case 1: {
                super.onAnimationEnd(animator);
                zb0 owner = this.owner;
                // zb0.a(owner) runs before the callbacks are notified.
                zb0.a(owner);
                ArrayList list = owner.M;
                // Callbacks are skipped when owner.M is null or owner.Q is true. On start each one
                // receives onAnimationStart, and on end each one receives onAnimationEnd.
                if (list != null && !owner.Q) {
                    for (Animatable2Compat.AnimationCallback callback : (ArrayList<Animatable2Compat.AnimationCallback>) list) {
                        callback.onAnimationEnd(owner);
                    }
                }
                return;
            }
            default: {
                super.onAnimationEnd(animator);
                return;
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (caseIndex) {
            case 0: {
                super.onAnimationStart(animator);
                zb0 owner = this.owner;
                ArrayList list = owner.M;
                if (list != null && !owner.Q) {
                    for (Animatable2Compat.AnimationCallback callback : (ArrayList<Animatable2Compat.AnimationCallback>) list) {
                        callback.onAnimationStart(owner);
                    }
                }
                return;
            }
            default: {
                super.onAnimationStart(animator);
                return;
            }
        }
    }
}
