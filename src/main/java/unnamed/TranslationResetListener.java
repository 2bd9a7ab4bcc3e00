/*
 * When an animation ends, it snaps the owner's view back to zero horizontal translation, then
 * applies a zero translation using the hide flag and end position captured when the listener was
 * built.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class TranslationResetListener extends AnimatorListenerAdapter {
    public final TranslationController owner;
    public final boolean hideOnEnd;
    public final int endY;

    public TranslationResetListener(TranslationController owner, boolean hideOnEnd, int endY) {
        this.owner = owner;
        this.hideOnEnd = hideOnEnd;
        this.endY = endY;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        TranslationController controller = owner;
        controller.view.setTranslationX(0.0f);
        controller.applyTranslation(0.0f, hideOnEnd, endY);
    }
}
