/*
 * Whether the device has a usable network, as a state others can watch. BrironexApp hands it the
 * connectivity manager at start; refresh re-reads the default network's capabilities, and the
 * default-network callback calls it on every change.
 */
package unnamed

import timber.log.Timber
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object NetworkMonitor {
    @Volatile
    @JvmStatic
    var connectivityManager: ConnectivityManager? = null

    private val state = MutableStateFlow(false)

    @JvmStatic
    val online: StateFlow<Boolean> get() = state

    /**
     * Re-reads the current network. [fromCallback] tells that a network callback asked; a change
     * seen that way is logged.
     */
    @JvmStatic
    fun refresh(fromCallback: Boolean) {
        val manager = connectivityManager
        val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork)
        val available = capabilities != null &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val previous = state.value
        state.value = available
        if (fromCallback && previous != available) {
            Timber.i("Network %s", if (available) "available" else "lost")
        }
    }
}
