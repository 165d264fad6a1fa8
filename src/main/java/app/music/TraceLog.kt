package app.music

import logging.Log2

/** Traces the service's steps into the app's log. */
object TraceLog {
    @JvmStatic fun trace(msg: String) = Log2.debug(msg)
    @JvmStatic fun traceTagged(tag: String, msg: String) = Log2.debug("$tag: $msg")
}
