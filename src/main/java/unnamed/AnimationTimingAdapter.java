/*
 * Chooses the inset animation implementation by API level: on 30 and above it wraps a
 * factory-created animation, and below 30 it uses LegacyAnimation built from the same type mask,
 * interpolator and duration.
 */
package unnamed;

import android.os.Build;
import android.view.animation.Interpolator;

public final class AnimationTimingAdapter {

    public AnimationImpl impl;

    public AnimationTimingAdapter(int typeMask, Interpolator interpolator, long durationMillis) {
        if (Build.VERSION.SDK_INT >= 30) {
            this.impl = new InsetsAnimationWrapper(AnimationFactory.create(typeMask, interpolator, durationMillis));
        } else {
            this.impl = new LegacyAnimation(typeMask, interpolator, durationMillis);
        }
    }
}
