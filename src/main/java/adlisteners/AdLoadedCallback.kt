/*
 * A fun interface, so a Kotlin lambda can stand in for it.
 */
package adlisteners

/** Told when a requested ad has loaded. */
fun interface AdLoadedCallback {
    fun onLoaded(result: Unit)
}
