/*
 * Shapes animation progress with a fifth-power curve, accelerating from the start or slowing into
 * the end depending on the type fixed at construction.
 */
package unnamed;

import android.view.animation.Interpolator;

public final class EasingInterpolator implements Interpolator {
    public final int easingType;

    public EasingInterpolator(int i) {
        this.easingType = i;
    }

    // 0: quintic ease-in; anything else: quintic ease-out.
    @Override // android.animation.TimeInterpolator
    public final float getInterpolation(float f) {
        int i = this.easingType;
        if (i == 0) {
            return f * f * f * f * f;
        }
        // At f = 0.5, diff is -0.5, whose fifth power is -0.03125, and adding 1 gives 0.96875.
        float diff = f - 1.0f;
        return diff * diff * diff * diff * diff + 1.0f;
    }
}
