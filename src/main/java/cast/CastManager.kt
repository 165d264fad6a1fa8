/*
 * Keeps no state of its own: each call wraps or unwraps the device held by the registry singleton.
 */
package cast

import device.CastDevice
import upnp.registry.DeviceRegistry

/** The renderer that casting goes to; it is the device registered in [DeviceRegistry]. */
object CastManager {
    fun getConnectedDevice(): CastDevice? = DeviceRegistry.instance.device?.let { CastDevice(it) }

    fun setConnectedDevice(device: CastDevice?) {
        DeviceRegistry.instance.device = device?.device
    }
}
