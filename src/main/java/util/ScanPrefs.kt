/*
 * Stores the minimum length in seconds under one preference key, defaulting to 0 when unset. The
 * getter casts the stored value to Int.
 */
package util

import android.content.Context
import prefs.PreferenceStore

/** The scan filter: songs shorter than this many seconds are left out of the library. */
object ScanPrefs {
    @JvmStatic fun getFilterDuration(context: Context): Int = PreferenceStore.get(context, "key_filter_duration", 0) as Int
    @JvmStatic fun setFilterDuration(context: Context, seconds: Int) = PreferenceStore.put(context, "key_filter_duration", seconds)
}
