package app.music

import android.content.Context
import kotlin.math.roundToInt

object DimensionUtils {
    @JvmStatic fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
