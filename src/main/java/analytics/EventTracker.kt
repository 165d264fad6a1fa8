/*
 * Logs the event name with the parameter's key and value joined with no separator. Only the event
 * name is passed on to StatisticsRecorder.
 */
package analytics

import android.content.Context
import android.util.Pair
import com.fenvaro.promotion.statistics.StatisticsRecorder
import logging.AppLog

/** Notes a usage event with its parameter in the log and records it for the statistics upload. */
object EventTracker {
    @JvmStatic fun track(context: Context, event: String, param: Pair<String, String>) {
        AppLog.info("event $event ${param.first}${param.second}")
        StatisticsRecorder.record(context, event)
    }
}
