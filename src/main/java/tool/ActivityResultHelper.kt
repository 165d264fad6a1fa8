/*
 * One StartActivityForResult launcher is registered per activity, and each launch carries its own
 * callback. launch stores the callback, and the registered handler takes it, clears it and calls
 * it, so each result reaches a callback at most once. Only one callback is held, so launching
 * again before a result arrives replaces the earlier callback.
 */
package tool

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/** Starts activities for a result and hands each result to the callback given at launch. */
class ActivityResultHelper private constructor() {
    /**
     * Only register sets the launcher, and the private constructor makes register the only way to
     * get an instance.
     */
    private lateinit var launcher: ActivityResultLauncher<Intent>
    private var callback: ((ActivityResult) -> Unit)? = null

    fun launch(intent: Intent, callback: (ActivityResult) -> Unit) {
        this.callback = callback
        launcher.launch(intent)
    }

    companion object {
        /** Must run before [activity] is started, like any activity-result registration. */
        fun register(activity: ComponentActivity): ActivityResultHelper {
            val helper = ActivityResultHelper()
            helper.launcher = activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                val callback = helper.callback
                // The field is cleared before the call, so a callback that launches again keeps
                // the new callback it stores.
                helper.callback = null
                callback?.invoke(it)
            }
            return helper
        }
    }
}
