/*
 * Classifies the device's active network by its transport capabilities.
 */
package networkutil

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import network.NetworkState

object NetworkUtils {
    /** The state of the active network: Wi-Fi, another transport, or none. */
    fun getNetworkState(context: Context): NetworkState {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, gives NONE.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return NetworkState.NONE
        // Every transport other than Wi-Fi, cellular or Ethernet alike, counts as MOBILE.
        return if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) NetworkState.WIFI else NetworkState.MOBILE
    }
}
