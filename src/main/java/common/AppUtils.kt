/*
 * Looks up the calling app's own package info and returns its version name.
 */
package common

import android.content.Context

object AppUtils {
    /** The app's versionName from its package info, or "" when it has none. */
    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
