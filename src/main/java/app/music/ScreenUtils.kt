/*
 * Answers layout questions from the current Configuration and display-mode questions from boolean
 * or int settings in PreferenceStore. Every call reads afresh, so a rotation or a changed setting
 * shows up on the next call, since nothing is cached. Each preference read passes its own default,
 * either false or 0.
 */
package app.music

import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import prefs.PreferenceStore

/** Screen facts and the cover/skin display modes chosen in the settings. */
object ScreenUtils {
    /**
     * The smallest width must be 600dp or more. A 720dp device counts and a 411dp phone does not,
     * in either orientation.
     */
    @JvmStatic fun isTablet(context: Context) = context.resources.configuration.smallestScreenWidthDp >= 600
    /**
     * Masking keeps only the size bits, so LARGE and XLARGE pass while SMALL and NORMAL fail.
     */
    @JvmStatic fun isLargeScreen(context: Context) =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    @JvmStatic fun isLandscape(context: Context) = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    @JvmStatic fun hasOverlayPermission(context: Context) = Settings.canDrawOverlays(context)
    @JvmStatic fun isCoverShuffleMode(context: Context) = PreferenceStore.get(context, "key_cover_shuffle", false) as Boolean
    @JvmStatic fun isSkinMode(context: Context) = PreferenceStore.get(context, "key_skin_mode", false) as Boolean
    @JvmStatic fun isAltCoverMode(context: Context) = PreferenceStore.get(context, "key_alt_cover", false) as Boolean
    /** The background icon takes its level from ThemeSettings.getBlurRadius rather than the app's default. */
    @JvmStatic fun hasCustomBlur(context: Context) = PreferenceStore.get(context, "key_custom_blur", false) as Boolean

    /** The library's item style chosen in the settings: 1 compact, 2 round, 3 card corners. */
    private fun itemStyle(context: Context) = PreferenceStore.get(context, "key_item_style", 0) as Int
    /**
     * With the default 0, or any stored value other than 1, 2 or 3, all three style checks are
     * false.
     */
    @JvmStatic fun isCompactStyle(context: Context) = itemStyle(context) == 1
    @JvmStatic fun isRoundStyle(context: Context) = itemStyle(context) == 2
    @JvmStatic fun isCardStyle(context: Context) = itemStyle(context) == 3
    /** Whether the library's icons take the theme colour. */
    @JvmStatic fun isTintEnabled(context: Context?) = context != null && PreferenceStore.get(context, "key_tint_icons", false) as Boolean
    /** Whether the player screen fades in instead of sliding up. */
    @JvmStatic fun useFadeTransition(context: Context) = PreferenceStore.get(context, "key_fade_transition", false) as Boolean
}
