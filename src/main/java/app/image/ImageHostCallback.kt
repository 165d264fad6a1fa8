/*
 * Declares what the host app supplies to the library: a theme colour, its main screen, a banner
 * shown or hidden in a container, and interstitials.
 */
package app.image

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import adevent.AdEvent

/** What the music library asks of the app that hosts it: theme, main screen and ads. */
interface ImageHostCallback {
    fun getThemeColor(context: Context): Int
    fun openMainActivity(activity: Activity)
    fun hideBanner(activity: Activity, viewGroup: ViewGroup)
    fun showBanner(activity: Activity, viewGroup: ViewGroup)
    fun showInterstitialAd(activity: Activity, adEvent: AdEvent)
}
