/*
 * Implementers answer two calls, one for each way out, and neither call returns a value.
 */
package app.playback

/** A page that covers the library and leaves it again: on Back, or from its own close button. */
interface PlayerCallback {
    fun onBackRequested()
    fun closeDetail()
}
