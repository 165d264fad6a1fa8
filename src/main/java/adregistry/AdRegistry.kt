/*
 * One shared instance, created when the companion loads, exposes a mutable list that callers add
 * to and read directly.
 */
package adregistry

import com.google.android.gms.ads.interstitial.InterstitialAd

/** Listeners that hear of every interstitial that loads. */
class AdRegistry private constructor() {
    val interstitialListeners = mutableListOf<(InterstitialAd) -> Unit>()

    companion object {
        private val instance = AdRegistry()

        @JvmStatic
        fun getInstance() = instance
    }
}
