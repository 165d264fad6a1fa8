/*
 * Both lookups scan in order and return the first match, or null when none matches, so a duplicate
 * id or name resolves to the earliest.
 */
package upnp.lookup

import upnp.Action
import upnp.Device
import upnp.Service

/** Finds a device's service by its serviceId and a service's action by its name. */
object ServiceLookup {
    fun findService(device: Device, serviceId: String): Service? =
        device.services.firstOrNull { it.serviceId == serviceId }

    fun findAction(service: Service, name: String): Action? =
        service.actions.firstOrNull { it.name == name }
}
