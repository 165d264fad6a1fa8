/*
 * Runs after an ad completes: it turns on the marquee in the home activity and saves that state.
 * Then it opens the marquee settings screen for a result and applies the enter and exit animation.
 */
package music.player.equalizer.bass.boost.activity

import android.content.ActivityNotFoundException
import app.player.ads.AdManager.AdCallback
import com.fenvaro.marquee.ui.MarqueeSettings3Activity
import config.BannerConfig
import prefs.PreferenceStore
import res.R
import app.music.IntentHelper

class MarqueeSettingsListener internal constructor(activity: HomeActivity) : AdCallback {

    private val activity: HomeActivity = activity

    override fun onComplete() {
        activity.setMarqueeEnabled(true)
        PreferenceStore.put(activity, BannerConfig.KEY_MARQUEE_STATE, true)
        try {
            val intent = IntentHelper.newIntent(activity, MarqueeSettings3Activity::class.java)
            // The screen is started for a result tagged REQUEST_MARQUEE. If no activity matches,
            // the exception is only logged and the saved enabled state is kept.
            activity.startActivityForResult(intent, HomeActivity.REQUEST_MARQUEE)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
        activity.overridePendingTransition(R.anim.enter, R.anim.exit)
    }
}
