/*
 * Hands out the no-art cover resource id, leaving the choice to the running MusicApplication.
 */
package app.music

import android.content.Context
import app.player.MusicApplication

object DefaultCover {
    /** The cover drawn for a song without art: the application's cover for this screen. */
    @JvmStatic fun getDefaultCover(context: Context): Int = MusicApplication.getInstance().getCoverRes(context)
}
