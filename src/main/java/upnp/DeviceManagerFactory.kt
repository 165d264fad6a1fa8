/*
 * Keeps one shared factory whose search address is read at each create call, so managers made
 * after a change carry the new address.
 */
package upnp

/**
 * Makes the device managers. [searchAddress] ("host:port", empty for none) is an address that
 * searches are also sent to by unicast, beside the SSDP multicast group.
 */
class DeviceManagerFactory private constructor() {
    /**
     * Volatile, so a value set on one thread is seen by create() on another.
     */
    @Volatile
    var searchAddress: String = ""

    fun create(): DeviceManager = DeviceManager(searchAddress)

    companion object {
        private val INSTANCE = DeviceManagerFactory()

        fun instance(): DeviceManagerFactory = INSTANCE
    }
}
