/*
 * Subclass of MusicApplication that supplies the concrete classes the shared code asks for:
 * HomeActivity as the activity and widget target, SettingActivity as the receiver class and
 * MusicService as the service. It implements Configuration.Provider, so WorkManager builds itself
 * on demand from this default configuration.
 */
package music.player.equalizer.bass.boost

import androidx.work.Configuration
import app.player.MusicApplication
import com.fenvaro.musiclib.service.MusicService
import music.player.equalizer.bass.boost.activity.HomeActivity
import music.player.equalizer.bass.boost.activity.SettingActivity

/**
 * The player app: names its screens and service, and sets up the libraries on start. WorkManager
 * (the statistics upload) starts on its first use with the default configuration.
 */
class MyApplication : MusicApplication(), Configuration.Provider {
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun getActivityClass(): Class<*> = HomeActivity::class.java
    override fun getReceiverClass(): Class<*> = SettingActivity::class.java
    override fun getServiceClass(): Class<*> = MusicService::class.java
    override fun getWidgetClass(): Class<*> = HomeActivity::class.java
    /**
     * The player counts as ready only while a MusicService instance exists.
     */
    override fun isPlayerReady(): Boolean = MusicService.getInstance() != null

    override fun onCreate() {
        super.onCreate()
        // The screens read the theme's accent colour as accentColor.
        accentColor = getThemeColor(this)
        initLibraries()
    }
}
