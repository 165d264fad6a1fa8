/*
 * Sends messages to AppLog.debug. For example, traceTagged("Svc", "start") logs "Svc: start".
 */
package app.music

import logging.AppLog

/** Traces the service's steps into the app's log. */
object TraceLog {
    @JvmStatic fun trace(msg: String) = AppLog.debug(msg)
    @JvmStatic fun traceTagged(tag: String, msg: String) = AppLog.debug("$tag: $msg")
}
