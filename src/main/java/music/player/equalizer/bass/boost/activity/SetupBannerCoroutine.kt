/*
 * Prepares the crash handler with the marquee view, then shows it using the banner's enabled
 * setting.
 */
package music.player.equalizer.bass.boost.activity

import crash.CrashHandler
import config.BannerConfig

internal suspend fun HomeActivity.setupBanner() {
    CrashHandler.prepare(this, marqueeView)
    CrashHandler.show(this, binding.marqueeView, BannerConfig.isEnabled(this))
}
