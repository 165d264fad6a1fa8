/*
 * Adds the keep-screen-on flag to the given activity's window. Nothing here clears the flag, and
 * it affects that window only.
 */
package app.music

import android.app.Activity
import android.view.WindowManager

/** Sets up the window of a screen meant to stay in view, such as car mode: the screen is kept on. */
class WindowHelper {
    companion object {
        fun setup(activity: Activity) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
