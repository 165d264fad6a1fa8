/*
 * Holds one device's identity, description location and services. DeviceManager sets expiresAt on
 * the receiver and loader threads and reads it in rescan, so the field is @Volatile.
 */
package upnp

/**
 * A UPnP device as its description (fetched from the LOCATION of its search answer) tells it:
 * its unique device name, friendly name, type and services.
 */
class Device(
    val udn: String,
    val friendlyName: String,
    val deviceType: String,
    val location: String,
    val services: List<Service>
) {
    /** When the device's advertisement runs out (CACHE-CONTROL max-age of its last answer). */
    @Volatile
    var expiresAt: Long = 0

    override fun toString(): String = "$friendlyName ($udn) at $location"
}
