/*
 * Asks the delegate first and, when it is null, takes the colour from MusicApplication's single
 * instance instead.
 */
package util

import android.content.Context
import app.image.MusicProvider
import app.player.MusicApplication

/** The theme colour that the host app gives the music library (MusicProvider.delegate). */
object ThemeAdHelper {
    @JvmStatic fun getThemeColor(context: Context): Int =
        MusicProvider.delegate?.getThemeColor(context) ?: MusicApplication.getInstance().getThemeColor(context)
}
