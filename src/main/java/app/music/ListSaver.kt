/*
 * commit blocks the calling thread until it finishes, unlike apply; with no application instance
 * the call does nothing.
 */
package app.music

import android.content.Context
import app.player.MusicApplication
import prefs.PreferenceStore

/** Writes the saved queue and position out to disk now, before the service goes away. */
object ListSaver {
    @JvmStatic
    fun flush() {
        val app = MusicApplication.getInstance() ?: return
        app.getSharedPreferences(PreferenceStore.FILE, Context.MODE_PRIVATE).edit().commit()
    }
}
