/*
 * Unwraps context wrappers until it reaches an Activity; anything that never leads to one, such as
 * the application context, counts as alive.
 */
package helper

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** Whether a context can still show UI: an activity that is not finishing or destroyed. */
object ContextHelper {
    fun isAlive(context: Context?): Boolean {
        var c = context
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        return c !is Activity || (!c.isFinishing && !c.isDestroyed)
    }
}
