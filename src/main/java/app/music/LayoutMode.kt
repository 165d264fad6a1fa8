/*
 * Reads the stored mode under key_views_recently; with no context or no stored value the result is
 * 1001.
 */
package app.music

import android.content.Context
import prefs.PreferenceStore

/** The library lists' view mode, chosen in the Views menu: 1001 a list, 1002 a grid. */
object LayoutMode {
    @JvmStatic
    fun getLayoutMode(context: Context?): Int =
        if (context == null) 1001 else PreferenceStore.get(context, "key_views_recently", 1001) as Int
}
