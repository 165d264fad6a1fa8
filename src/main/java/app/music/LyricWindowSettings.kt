/*
 * Reads and writes the lyric window's flags and colour in a shared preferences file that is opened
 * on each call. When nothing is stored, the lock screen is allowed, the window is hidden and
 * unlocked, and the text is white. The setters use apply, so later reads see the value at once
 * while the disk write happens in the background.
 */
package app.music

import android.content.Context
import android.graphics.Color

/** The desktop lyric window's settings, in the "preferences_settings" file that MusicService also writes. */
object LyricWindowSettings {
    private fun prefs(context: Context) = context.getSharedPreferences("preferences_settings", Context.MODE_PRIVATE)

    @JvmStatic fun isLockScreenAllowed(context: Context) = prefs(context).getBoolean("key_lock_screen", true)
    @JvmStatic fun isShown(context: Context) = prefs(context).getBoolean("key_desktop_lyrics", false)
    @JvmStatic fun setShown(context: Context, shown: Boolean) = prefs(context).edit().putBoolean("key_desktop_lyrics", shown).apply()
    @JvmStatic fun isLocked(context: Context) = prefs(context).getBoolean("key_desktop_lyrics_lock", false)
    @JvmStatic fun setLocked(context: Context, locked: Boolean) = prefs(context).edit().putBoolean("key_desktop_lyrics_lock", locked).apply()
    @JvmStatic fun getTextColor(context: Context) = prefs(context).getInt("key_desktop_lyrics_color", Color.WHITE)
    @JvmStatic fun setTextColor(context: Context, color: Int) = prefs(context).edit().putInt("key_desktop_lyrics_color", color).apply()
}
