/*
 * All calls share one tag, which setTag changes for every later call; d and debug, and
 * error(Throwable) and logError, log the same way, and trace logs stack frame 1, the caller, since
 * frame 0 is trace itself.
 */
package logging

import android.util.Log

/** The app's log: one tag, a level a call. */
object AppLog {
    private var tag = "Music"

    @JvmStatic fun setTag(newTag: String) { tag = newTag }
    /**
     * toString turns a null message into the text null before it reaches Log.
     */
    @JvmStatic fun verbose(msg: String?) { Log.v(tag, msg.toString()) }
    @JvmStatic fun d(msg: String?) { Log.d(tag, msg.toString()) }
    @JvmStatic fun debug(msg: String?) { Log.d(tag, msg.toString()) }
    @JvmStatic fun info(msg: String?) { Log.i(tag, msg.toString()) }
    @JvmStatic fun warn(msg: String?) { Log.w(tag, msg.toString()) }
    @JvmStatic fun error(msg: String?) { Log.e(tag, msg.toString()) }
    @JvmStatic fun error(e: Throwable) { Log.e(tag, e.message, e) }
    @JvmStatic fun logError(e: Throwable) { Log.e(tag, e.message, e) }
    @JvmStatic fun recordException(e: Throwable) { Log.e(tag, "exception", e) }
    @JvmStatic fun fatal(msg: String?) { Log.wtf(tag, msg.toString()) }

    /** Logs where it was called from. */
    @JvmStatic fun trace() { Log.d(tag, Throwable().stackTrace.getOrNull(1)?.toString() ?: "") }
}
