/*
 * A singleton holding speed and pitch, which init reads from PreferenceStore.
 */
package playback

import android.content.Context
import prefs.PreferenceStore

/** The playback speed and pitch that the tempo dialog sets, kept across starts. */
class PlaybackSettings private constructor() {
    @JvmField var speed = 1f
    @JvmField var pitch = 1f

    /**
     * Until init runs, and for keys never saved, both values stay at 1, which is normal playback.
     */
    fun init(context: Context) {
        speed = PreferenceStore.get(context, "key_playback_speed", 1f) as Float
        pitch = PreferenceStore.get(context, "key_playback_pitch", 1f) as Float
    }

    companion object {
        private val instance = PlaybackSettings()
        @JvmStatic fun getInstance() = instance
    }
}
