/*
 * Wraps the existing default handler: it logs first, then passes the crash on. When there was no
 * earlier handler, it only logs.
 */
package app.crash

import android.content.Context
import logging.AppLog

/** Logs an uncaught exception before the platform's handler ends the app. */
object CrashHandler {
    @JvmStatic
    fun install(context: Context) {
        // Read before being replaced, so the new handler can still chain to it.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            AppLog.error(e)
            previous?.uncaughtException(thread, e)
        }
    }
}
