/*
 * Animator listener whose kind chooses what happens when an animation ends. Kind 0 hides a layout
 * unless the activity's desktop status is visible; kind 1 adds the animator to the owner's a0
 * collection on start, then removes it from both a0 and the ja collection on end; other kinds set
 * 1.0 through the params' a and reapply the params to the view.
 */
package unnamed;
import androidx.transition.Transition;
import androidx.collection.ArrayMap;
import androidx.core.view.WindowInsetsAnimationCompat;

import ai.brironex.MainActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class AnimationCleanupListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;
    public final Object target;
    /**
     * Always selects kind 1, the only branch that casts owner to Transition and target to ja.
     */
    public AnimationCleanupListener(Transition owner, ArrayMap animators) { this.owner = owner; this.target = animators; this.kind = 1; }
    public AnimationCleanupListener(Object target, View owner, int kind) { this.kind = kind; this.target = target; this.owner = owner; }
    @Override public void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 0: if (!((MainActivity) target).desktopStatusVisible) { ((ConstraintLayout) owner).setVisibility(View.INVISIBLE); } break;
            case 1: ((ArrayMap) target).remove(animation); ((Transition) owner).a0.remove(animation); break;
            default: { WindowInsetsAnimationCompat params = (WindowInsetsAnimationCompat) target; params.a.d(1.0f); qe3.e((View) owner, params); break; }
        }
    }
    @Override public void onAnimationStart(Animator animation) {
        if (kind == 1) ((Transition) owner).a0.add(animation);
        else super.onAnimationStart(animation);
    }
}
