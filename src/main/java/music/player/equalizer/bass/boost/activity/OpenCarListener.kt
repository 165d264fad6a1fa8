/*
 * Ad callback that opens the car-mode activity once the ad completes, using the shared enter and
 * exit animation.
 */
package music.player.equalizer.bass.boost.activity

import app.player.ads.AdManager.AdCallback
import res.R
import app.music.IntentHelper

class OpenCarListener internal constructor(activity: HomeActivity) : AdCallback {

    private val activity: HomeActivity = activity

    override fun onComplete() {
        val intent = IntentHelper.newIntent(activity, MyCarActivity::class.java)
        activity.startActivity(intent)
        // Placed right after startActivity so it applies to this launch.
        activity.overridePendingTransition(R.anim.enter, R.anim.exit)
    }
}
