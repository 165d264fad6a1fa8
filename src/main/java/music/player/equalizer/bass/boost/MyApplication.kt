package music.player.equalizer.bass.boost

import app.player.MusicApplication
import com.fenvaro.musiclib.service.MusicService
import music.player.equalizer.bass.boost.activity.HomeActivity

/** The player app: names its screens and service, and sets up the libraries on start. */
class MyApplication : MusicApplication() {
    override fun getActivityClass(): Class<*> = HomeActivity::class.java
    override fun getReceiverClass(): Class<*> = HomeActivity::class.java
    override fun getServiceClass(): Class<*> = MusicService::class.java
    override fun getWidgetClass(): Class<*> = HomeActivity::class.java
    override fun isPlayerReady(): Boolean = MusicService.getInstance() != null

    override fun onCreate() {
        super.onCreate()
        initLibraries()
    }
}
