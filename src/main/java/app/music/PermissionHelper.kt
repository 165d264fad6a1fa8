package app.music

import android.graphics.Color
import app.player.MusicApplication

object PermissionHelper {
    /** The colour of lyric text on the lock screen: the theme's text colour, white while none is set. */
    @JvmStatic fun resolveColor(app: MusicApplication): Int = app.textColor.takeIf { it != 0 } ?: Color.WHITE
}
