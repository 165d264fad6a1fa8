package util

import android.os.Bundle
import logging.Log2

/** Notes a usage event with its parameters in the log. */
object Analytics {
    @JvmStatic fun log(event: String, params: Bundle) {
        Log2.info("event $event ${params.keySet().joinToString { "$it=${params.get(it)}" }}")
    }
}
