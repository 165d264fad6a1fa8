/*
 * Wraps a UPnP device found by the cast search and exposes its friendly name and UDN to the cast
 * screens.
 */
package device

import upnp.Device

/** A UPnP device found by the cast search, as the cast screens show it. */
data class CastDevice(val device: Device) {
    fun deviceName(): String = device.friendlyName

    fun deviceId(): String = device.udn
}
