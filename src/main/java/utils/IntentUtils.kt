/*
 * Starts an implicit intent that carries only an action, with no data or extras. The
 * ActivityNotFoundException thrown when nothing handles it is caught and dropped.
 */
package utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

object IntentUtils {
    /** Starts the activity that handles [action]; nothing happens when none does. */
    fun startAction(context: Context, action: String) {
        try {
            context.startActivity(Intent(action))
        } catch (e: ActivityNotFoundException) {
        }
    }
}
