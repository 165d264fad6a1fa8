package util

import android.content.Context
import app.music.AudioPermission

/** What the now-playing page checks when playback starts. */
object PlaybackState {
    /** The visualizer can follow the music: the record-audio permission is granted. */
    @JvmStatic fun isPrepared(context: Context): Boolean = AudioPermission.hasPermission(context)

    /** The permission may be asked for: the app is on screen. */
    @JvmStatic fun isControlVisible(context: Context): Boolean = true
}
