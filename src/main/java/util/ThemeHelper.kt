/*
 * apply sets one activity's own night mode from the stored setting. The getters read the night
 * bits of the current resource configuration, so they report whatever apply, or the system when
 * apply did nothing, put in effect. Any night value other than UI_MODE_NIGHT_YES, undefined
 * included, counts as light.
 */
package util

import android.app.Activity
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import prefs.PreferenceStore

/** The light or dark look that the settings choose ("key_dark_theme"), else the system's. */
class ThemeHelper {
    companion object {
        @JvmStatic
        fun apply(activity: AppCompatActivity) {
            // A missing setting returns early and leaves the activity's night mode as it was, so
            // the system's choice applies.
            val dark = PreferenceStore.get(activity, "key_dark_theme", null) as Boolean? ?: return
            // localNightMode changes only this activity's delegate, not the app-wide default.
            activity.delegate.localNightMode = if (dark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        }

        /** Dark status bar icons (for a light bar) when light is true, light icons otherwise. */
        @JvmStatic
        fun setLightStatusBar(activity: Activity, light: Boolean) {
            val window = activity.window
            androidx.core.view.WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = light
        }

        /** Night mode is on. */
        @JvmStatic
        fun isDarkTheme(activity: Activity): Boolean = !getBarStyle(activity)

        /** The system bar style of the current look: true (dark icons on light bars) unless night mode is on. */
        @JvmStatic
        fun getBarStyle(activity: Activity): Boolean =
            activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_YES
    }
}
