/*
 * A singleton that answers the overlay permission question through Settings.canDrawOverlays for
 * the given context.
 */
package permission

import android.content.Context
import android.provider.Settings

/** Whether the app may draw over other apps, as the desktop lyric and floating window need. */
class PermissionChecker private constructor() {
    fun hasPermission(context: Context) = Settings.canDrawOverlays(context)

    companion object {
        private val instance = PermissionChecker()
        @JvmStatic fun getInstance() = instance
    }
}
