/*
 * Holds start-up values in static fields that screens read directly; init fills the width and root
 * path, which keep their defaults until it runs.
 */
package app.music

import android.content.Context
import android.os.Environment

/** Start-up facts that the player's screens read: screen width, storage root, lock-screen switch. */
object AppInitializer {
    @JvmField var lockScreenEnabled = true
    /** In repeat-one mode "previous" moves forward when set. */
    @JvmField var previousGoesForward = false
    @JvmField var screenWidth = 0
    @JvmField var rootPath: String = ""

    @JvmStatic
    fun init(context: Context) {
        screenWidth = context.resources.displayMetrics.widthPixels
        rootPath = Environment.getExternalStorageDirectory().absolutePath
    }
}
