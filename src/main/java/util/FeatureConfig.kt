/*
 * Each check returns false for a null context. The two modes read stored booleans that default to
 * false, while the ad check depends only on the subscription state.
 */
package util

import android.content.Context
import app.music.SubscriptionHelper
import prefs.PreferenceStore

/** The app's modes chosen in the settings, and whether ads show (not for paid users). */
object FeatureConfig {
    @JvmStatic fun isSimpleMode(context: Context?) = context != null && PreferenceStore.get(context, "key_simple_mode", false) as Boolean
    @JvmStatic fun isLiteMode(context: Context?) = context != null && PreferenceStore.get(context, "key_lite_mode", false) as Boolean
    @JvmStatic fun isAdEnabled(context: Context?) = context != null && !SubscriptionHelper.isPaid()
}
