/*
 * One shared registry keeps a single device, starting null, and each register call replaces the
 * previous one.
 */
package upnp.registry

import upnp.Device

/** Holds the renderer that the user connected to (the one that casting goes to). */
class DeviceRegistry {
    @Volatile
    var device: Device? = null

    fun register(device: Device) {
        this.device = device
    }

    companion object {
        val instance = DeviceRegistry()
    }
}
