/*
 * Joins position and duration with an underscore to make a key, and formats durations as clock
 * text.
 */
package utils

import java.util.Locale

/** Keys under which the background audio saves the current video. */
object KeyUtils {
    fun buildKey(position: Int, duration: String): String = "${position}_$duration"

    /** m:ss, or h:mm:ss from one hour on. */
    fun formatTime(ms: Long): String {
        val seconds = ms / 1000
        // Hours appear only from 3600 s up: 3,725,000 ms gives "1:02:05", and 125,000 ms gives
        // "2:05".
        return if (seconds >= 3600) {
            String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        } else {
            String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
        }
    }
}
