/*
 * Passes count twice to getQuantityString: once to pick the locale's plural form and once to fill
 * in the number.
 */
package app.music

import android.content.Context
import app.player.R

/** Counts as the library shows them: "1 song", "12 songs". */
class TextFormatter {
    companion object {
        @JvmStatic
        fun formatCount(context: Context, count: Int): String =
            context.resources.getQuantityString(R.plurals.library_song_count, count, count)
    }
}
