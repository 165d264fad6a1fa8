package app.crash

import android.content.Context
import logging.Log2

/** Logs an uncaught exception before the platform's handler ends the app. */
object CrashHandler {
    @JvmStatic
    fun install(context: Context) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            Log2.error(e)
            previous?.uncaughtException(thread, e)
        }
    }
}
