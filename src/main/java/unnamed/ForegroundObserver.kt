/*
 * Observes the process lifecycle: the app is in the foreground from the first started activity
 * until the last one stops. On coming back to the foreground the network state is read again,
 * since callbacks may have been held back while the app was in the background, and the sign-in
 * token's foreground refresh check runs.
 */
package unnamed

import timber.log.Timber
import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.launch

class ForegroundObserver(private val app: Application) : DefaultLifecycleObserver {
    @Volatile
    var isForeground: Boolean = false
        private set

    override fun onStart(owner: LifecycleOwner) {
        isForeground = true
        NetworkMonitor.refresh(false)
        (app as? ai.brironex.BrironexApp)?.applicationScope?.launch { TokenManager.checkForegroundRefresh() }
        Timber.d("%s in foreground", app.packageName)
    }

    override fun onStop(owner: LifecycleOwner) {
        isForeground = false
        Timber.d("%s in background", app.packageName)
    }
}
