/*
 * Static pass-throughs to ViewConfiguration's scaled maximum and minimum fling velocities, which
 * depend on the input device, the motion axis and the input source.
 */
package unnamed;

import android.view.ViewConfiguration;

public abstract class FlingVelocityCompat {
    public static int getMaxFlingVelocity(ViewConfiguration configuration, int inputDeviceId, int axis, int source) {
        return configuration.getScaledMaximumFlingVelocity(inputDeviceId, axis, source);
    }

    public static int getMinFlingVelocity(ViewConfiguration configuration, int inputDeviceId, int axis, int source) {
        return configuration.getScaledMinimumFlingVelocity(inputDeviceId, axis, source);
    }

}
