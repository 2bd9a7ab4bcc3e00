/*
 * Applies each frame of a ValueAnimator to the view of one AnimatedViewHolder. The mode fixed at
 * construction decides which view property receives the animated value.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class AnimatorUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final AnimatedViewHolder holder;

    public AnimatorUpdateDispatcher(AnimatedViewHolder holder, int mode) {
      this.mode = mode;
      this.holder = holder;
   }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
      AnimatedViewHolder target = this.holder;
      // Mode 0 sets alpha and mode 1 sets both scales from a Float value. Mode 2 and every other
      // mode set translation Y from an Integer, so the animator's value type must match the mode
      // or the cast throws.
      switch (this.mode) {
         case 0:
            target.view.setAlpha((Float)animator.getAnimatedValue());
            return;
         case 1:
            float scale = (Float)animator.getAnimatedValue();
            View view = target.view;
            view.setScaleX(scale);
            view.setScaleY(scale);
            return;
         case 2:
            int translation = (Integer)animator.getAnimatedValue();
            target.view.setTranslationY((float)translation);
            return;
         default:
            translation = (Integer)animator.getAnimatedValue();
            target.view.setTranslationY((float)translation);
      }
   }
}
