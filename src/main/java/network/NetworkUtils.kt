/*
 * Asks the connectivity service for the active network and its capabilities, and maps them to one
 * of four int codes. Any step that yields null gives NONE.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUtils {
    const val NONE = -1
    const val MOBILE = 0
    const val WIFI = 1
    const val OTHER = 2

    /** The kind of the active network: [NONE] (-1) without one, else [WIFI], [MOBILE] or [OTHER]. */
    @JvmStatic
    fun getNetworkType(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return NONE
        val network = manager.activeNetwork ?: return NONE
        val caps = manager.getNetworkCapabilities(network) ?: return NONE
        return when {
            // Wi-Fi is tested before cellular, so a network with both transports counts as WIFI.
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> WIFI
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> MOBILE
            else -> OTHER
        }
    }
}
