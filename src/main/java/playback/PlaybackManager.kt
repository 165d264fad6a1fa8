/*
 * Forwards a cover URI for an id to MusicProvider.setArt, with the mode's value as the kind.
 */
package playback

import android.content.Context
import app.image.MusicProvider
import mode.PlayMode

/** Sets the cover that the player shows for a song or an album. */
class PlaybackManager private constructor(private val context: Context) {
    fun updateUri(kind: PlayMode, id: Long, uri: String?) = MusicProvider.setArt(context, kind.value, id, uri)

    companion object {
        // Builds a new manager on each call, holding the application context.
        @JvmStatic fun getInstance(context: Context) = PlaybackManager(context.applicationContext)
    }
}
