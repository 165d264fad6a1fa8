/*
 * Writes at debug level; a null message is logged as the text null.
 */
package logging

import android.util.Log

/** Debug log under a tag of the caller's choice. */
object MusicLog {
    @JvmStatic fun log(tag: String, msg: String?) { Log.d(tag, msg.toString()) }
}
