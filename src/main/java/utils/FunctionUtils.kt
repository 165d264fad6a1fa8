/*
 * Constructs a new FunctionLoader for the activity and callback on each call.
 */
package utils

import androidx.fragment.app.FragmentActivity
import function.FunctionLoader

object FunctionUtils {
    fun createLoader(activity: FragmentActivity, callback: FunctionLoader.Callback) = FunctionLoader(activity, callback)
}
