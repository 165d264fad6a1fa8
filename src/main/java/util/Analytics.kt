/*
 * Writes one info log line holding the event name, then each bundle key=value, joined by commas.
 */
package util

import android.os.Bundle
import logging.AppLog

/** Notes a usage event with its parameters in the log. */
object Analytics {
    @JvmStatic fun log(event: String, params: Bundle) {
        AppLog.info("event $event ${params.keySet().joinToString { "$it=${params.get(it)}" }}")
    }
}
