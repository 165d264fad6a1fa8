package app.theme

import android.content.Context
import prefs.PreferenceStore

/** Theme values chosen in the settings. */
object ThemeSettings {
    /** The background icon's own level (0 to 1), used when ScreenUtils.hasCustomBlur. */
    @JvmStatic fun getBlurRadius(context: Context) = PreferenceStore.get(context, "key_blur_radius", 1f) as Float
}
