/*
 * Reads the marquee switch from PreferenceStore under KEY_MARQUEE_STATE, passing false as the
 * default and casting the result to Boolean.
 */
package config

import android.content.Context
import prefs.PreferenceStore

/**
 * Whether the marquee (the edge light) is switched on. The marquee settings screen and the home
 * drawer's marquee item set it; it is off until then.
 */
object BannerConfig {
    const val KEY_MARQUEE_STATE = "key_marquee_state"

    @JvmStatic
    fun isEnabled(context: Context): Boolean = PreferenceStore.get(context, KEY_MARQUEE_STATE, false) as Boolean
}
