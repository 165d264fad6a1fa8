/*
 * Applies colours to the activity's window and sets the icon appearance through the insets
 * controller of its decor view.
 */
package util

import android.app.Activity
import androidx.core.view.WindowCompat

object StatusBarUtils {
    /**
     * Colours the status bar and the navigation bar (each when its flag is set); [lightBars] asks
     * for dark icons on light bars.
     */
    @Suppress("DEPRECATION")
    fun setSystemBars(
        activity: Activity,
        colorStatusBar: Boolean,
        statusBarColor: Int,
        colorNavigationBar: Boolean,
        navigationBarColor: Int,
        lightBars: Boolean
    ) {
        val window = activity.window
        // A cleared flag leaves that bar's current colour as it was, while the icon appearance
        // below is set on every call.
        if (colorStatusBar) window.statusBarColor = statusBarColor
        if (colorNavigationBar) window.navigationBarColor = navigationBarColor
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = lightBars
        // Both bars take the same lightBars value, so the icons of the two bars cannot differ
        // here.
        controller.isAppearanceLightNavigationBars = lightBars
    }
}
