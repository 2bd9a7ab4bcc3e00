/*
 * The callback registered for the default network: each change (available, capabilities changed,
 * lost) makes NetworkMonitor re-read the network state from [manager].
 */
package unnamed

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

class DefaultNetworkCallback(private val manager: ConnectivityManager, val kind: Int) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) = refresh()

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) = refresh()

    override fun onLost(network: Network) = refresh()

    private fun refresh() {
        NetworkMonitor.connectivityManager = manager
        NetworkMonitor.refresh(true)
    }
}
