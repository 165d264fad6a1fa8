/*
 * Drops a deleted song from the application's in-memory song list.
 */
package store

import android.content.Context
import app.player.MusicApplication
import model.Song

/** The library's songs that the application holds: a deleted song leaves them. */
object MusicStore {
    /**
     * The lookup falls back to MusicApplication.getInstance() when the given context's application
     * is not a MusicApplication, and every song with a matching id is removed.
     */
    @JvmStatic
    fun deleteMusic(context: Context, songId: Long, source: Int) {
        (context.applicationContext as? MusicApplication ?: MusicApplication.getInstance())
            .musicQueue.allSongs.removeAll { (it as Song).id == songId }
    }
}
