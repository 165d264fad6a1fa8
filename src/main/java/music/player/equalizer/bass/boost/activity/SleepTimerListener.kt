/*
 * Sleep-timer callback that passes the chosen duration, in milliseconds, to the music service
 * instance.
 */
package music.player.equalizer.bass.boost.activity

import sleeptimer.SleepTimerCallback
import com.fenvaro.musiclib.service.MusicService

class SleepTimerListener internal constructor() : SleepTimerCallback {
    override fun onDurationSelected(milliseconds: Long) {
        MusicService.getInstance().startSleepTimer(milliseconds)
    }

    override fun onNone() {
    }
}
