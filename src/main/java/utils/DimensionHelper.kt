/*
 * Rounds to nearest: 3 dp at density 2.75 gives 8.25, so 8.
 */
package utils

import android.content.Context
import kotlin.math.roundToInt

object DimensionHelper {
    @JvmStatic fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
