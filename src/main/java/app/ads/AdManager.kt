/*
 * Keeps only the latest registration; each call replaces the earlier handler.
 */
package app.ads

import placement.AdPlacement

/** Holds the app's [AdPlacement], through which the ad module places banners and native ads. */
object AdManager {
    private var handler: AdPlacement? = null

    @JvmStatic
    fun registerHandler(handler: AdPlacement) {
        this.handler = handler
    }
}
