/*
 * Sends one broadcast under ACTION whose extras carry the track's title and artist, the audio
 * session id and whether it is playing.
 */
package app.ui.styleables

import android.content.Context
import android.content.Intent

/** Tells equalizer apps about the playing track and its audio session. */
object EqBroadcast {
    const val ACTION = "com.kuxun.equalizer.or.musicplayer.eq.status"

    @JvmStatic
    fun send(context: Context, title: String?, artist: String?, sessionId: Int, isPlaying: Boolean) {
        context.sendBroadcast(Intent(ACTION).putExtra("track", title).putExtra("artist", artist)
            .putExtra("id", sessionId).putExtra("playing", isPlaying))
    }
}
