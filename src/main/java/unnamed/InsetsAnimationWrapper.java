/*
 * Adapts a platform WindowInsetsAnimation to AnimationImpl by forwarding reads of fraction,
 * duration and type mask, and writes of the fraction, to the wrapped object.
 */
package unnamed;

import android.view.WindowInsetsAnimation;

public final class InsetsAnimationWrapper extends AnimationImpl {
   public final WindowInsetsAnimation animation;

   public InsetsAnimationWrapper(WindowInsetsAnimation insetsAnimationApi30) {
      // The base class gets fixed values here; the overrides below read the wrapped animation
      // instead.
      super(0, null, 0L);
      this.animation = insetsAnimationApi30;
   }

   @Override
   public final float getInterpolatedFraction() {
      return this.animation.getInterpolatedFraction();
   }

   @Override
   public final long getDurationMillis() {
      return this.animation.getDurationMillis();
   }

   @Override
   public final int getTypeMask() {
      return this.animation.getTypeMask();
   }

   @Override
   public final void setFraction(float fraction) {
      this.animation.setFraction(fraction);
   }
}
