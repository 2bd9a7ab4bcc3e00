/*
 * Process-wide switches that stop recording media work: the media stack as a whole, the
 * exporter's long steps and the background WAV optimisation scan, and the workspace pages'
 * features. All start off (work allowed);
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

    /** Turns the workspace pages' features off (the workspace card notice); off by default. */
    @JvmField
    val workspaceDisabled = AtomicBoolean(false)

    private val workspaceEnabled = AtomicBoolean(true)

    /** Takes the workspace switch's current value for the next isWorkspaceEnabled. */
    fun refresh() = workspaceEnabled.set(!workspaceDisabled.get())

    fun isWorkspaceEnabled(): Boolean = workspaceEnabled.get()
}
