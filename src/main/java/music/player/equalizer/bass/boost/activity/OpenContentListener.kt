/*
 * Ad callback that opens the content activity after the ad completes. It then swaps the default
 * transition for the enter and exit animations.
 */
package music.player.equalizer.bass.boost.activity

import app.player.ads.AdManager.AdCallback
import com.fenvaro.videolibrary.ui.ContentActivity
import res.R
import app.music.IntentHelper

class OpenContentListener internal constructor(activity: HomeActivity) : AdCallback {

    private val activity: HomeActivity = activity

    override fun onComplete() {
        val intent = IntentHelper.newIntent(activity, ContentActivity::class.java)
        activity.startActivity(intent)
        // Called directly after startActivity so it affects this launch.
        activity.overridePendingTransition(R.anim.enter, R.anim.exit)
    }
}
