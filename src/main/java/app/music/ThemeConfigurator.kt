/*
 * Reads the application's skin colour on every call and paints the activity's window background
 * with it. A value of 0 leaves the background unchanged.
 */
package app.music

import android.app.Activity
import app.player.MusicApplication

/** Paints a player screen in the theme's skin colour, where one is set. */
object ThemeConfigurator {
    @JvmField val instance = this

    fun applyTheme(activity: Activity) {
        val color = MusicApplication.getInstance().skinColor
        if (color != 0) activity.window.decorView.setBackgroundColor(color)
    }
}
