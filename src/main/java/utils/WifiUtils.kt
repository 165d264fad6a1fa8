/*
 * Gets WifiManager from the application context and reads the current connection's SSID.
 */
package utils

import android.content.Context
import android.net.wifi.WifiManager

object WifiUtils {
    /** The SSID of the connected Wi-Fi network, without its quotes. */
    @Suppress("DEPRECATION")
    fun getWifiName(context: Context): String {
        val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Empty when there is no connection info. One pair of surrounding quotes is removed only
        // when both are present, so an unquoted name is returned as it is.
        return manager.connectionInfo?.ssid?.removeSurrounding("\"") ?: ""
    }
}
