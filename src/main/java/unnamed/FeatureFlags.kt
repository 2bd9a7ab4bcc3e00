/*
 * Process-wide switches that stop recording media work: the media stack as a whole, the
 * exporter's long steps and the background WAV optimisation scan. All start off (work allowed);
 * a switch that is turned on stops the work at its next check.
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean

object FeatureFlags {
    @JvmField
    val disabled = AtomicBoolean(false)

    @JvmField
    val wavOptimizationDisabled = AtomicBoolean(false)

    @JvmField
    val mediaStackDisabled = AtomicBoolean(false)
}
