/*
 * Holds the single banner host, which is null until register is called; only register can set it.
 */
package app.image

import banner.BannerAdHost

/** The banner host that the library's screens show their banners through. */
object ImageConfig {
    var bannerHost: BannerAdHost? = null
        private set

    fun register(host: BannerAdHost) { bannerHost = host }
}
