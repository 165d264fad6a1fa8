/*
 * Compares the running SDK level with Android 10's API level 29, and is true only below it.
 */
package app.music

import android.os.Build

object VersionUtils {
    /** Before Android 10 an activity may be started straight from the background. */
    @JvmStatic fun isLegacyDevice() = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
}
