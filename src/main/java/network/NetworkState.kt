/*
 * Three connection kinds, as NetworkUtils.getNetworkState reports them.
 */
package network

/** The kind of the active network connection. */
enum class NetworkState {
    WIFI,
    MOBILE,
    NONE
}
