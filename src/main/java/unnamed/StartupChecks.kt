/*
 * Checks run once the Application starts: the startup initializers ran before it (the
 * InitializationProvider starts them first), so a log tree must be planted by now; if not, the
 * missing registration is reported on the platform log.
 */
package unnamed

import android.util.Log
import timber.log.Timber

object StartupChecks {
    @JvmStatic
    fun run() {
        if (Timber.treeCount == 0) {
            Log.w("StartupChecks", "No log tree planted: TimberInitializer did not run before the Application")
        }
    }
}
