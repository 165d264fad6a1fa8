/*
 * Two separate callbacks, so a caller can react apart to the ad appearing and to its closing.
 */
package adlisteners

/** Told when a full-screen ad appears and when it is closed. */
interface AdShowListener {
    fun onAdShown()

    fun onAdClosed()
}
