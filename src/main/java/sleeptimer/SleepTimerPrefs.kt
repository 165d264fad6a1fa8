/*
 * Reads and writes the sleep timer's state through PreferenceStore under fixed keys; the
 * stop-after-track flag is only read here.
 */
package sleeptimer

import android.content.Context
import prefs.PreferenceStore

/** The sleep timer's state: its mode, the time left, and whether it waits for the song to end. */
object SleepTimerPrefs {
    @JvmStatic fun saveMode(context: Context, mode: Int) = PreferenceStore.put(context, "key_sleep_mode", mode)
    /**
     * The stored value is cast to Int, so the key must have been saved as an Int; 0 is passed as
     * the default.
     */
    @JvmStatic fun getMode(context: Context) = PreferenceStore.get(context, "key_sleep_mode", 0) as Int
    @JvmStatic fun saveRemaining(context: Context, millis: Long) = PreferenceStore.put(context, "key_sleep_remaining", millis)
    /**
     * The default is 0L rather than 0 so that it matches the cast to Long.
     */
    @JvmStatic fun getRemaining(context: Context) = PreferenceStore.get(context, "key_sleep_remaining", 0L) as Long
    @JvmStatic fun isStopAfterTrack(context: Context) = PreferenceStore.get(context, "key_sleep_stop_after_track", false) as Boolean
}
