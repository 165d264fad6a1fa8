/*
 * Ad callback that starts the app-rating flow once the ad completes.
 */
package music.player.equalizer.bass.boost.activity

import app.player.ads.AdManager.AdCallback
import widget.WidgetRegistry

class RateAppListener internal constructor(activity: HomeActivity) : AdCallback {

    private val activity: HomeActivity = activity

    override fun onComplete() {
        WidgetRegistry.rateApp(activity)
    }
}
