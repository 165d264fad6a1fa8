/*
 * Converts dp to whole pixels by screen density, rounding to nearest: 48 dp at density 2.75 gives
 * 132.
 */
package app.music

import android.content.Context
import kotlin.math.roundToInt

object DimensionUtils {
    @JvmStatic fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()
    /** The artwork size of a track row, in pixels. */
    @JvmStatic fun trackListImage(context: Context): Int = dpToPx(context, 48f)
}
