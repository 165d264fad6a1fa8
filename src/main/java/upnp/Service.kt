/*
 * Wraps each action name in an Action bound to this service, keeping the names' order and
 * duplicates.
 */
package upnp

/** A service of a device: its type and id, the URL its actions are posted to and its actions. */
class Service(
    val serviceType: String,
    val serviceId: String,
    val controlUrl: String,
    actionNames: List<String>
) {
    val actions: List<Action> = actionNames.map { Action(this, it) }
}
