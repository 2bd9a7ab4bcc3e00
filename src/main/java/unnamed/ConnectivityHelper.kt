/*
 * Whether the device can reach the network now. [requireValidated] asks that the system has also
 * validated the connection; accounts of the domestic region pass false, since validation there
 * may fail on a working network.
 */
package unnamed

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object ConnectivityHelper {
    @JvmField
    @Volatile
    var connectivityManager: ConnectivityManager? = null

    @JvmStatic
    fun isNetworkAvailable(requireValidated: Boolean): Boolean {
        val manager = connectivityManager ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            (!requireValidated || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
    }
}
