/*
 * Tints a drawable after mutate, so other users of the same resource keep their colour, and counts
 * digits ignoring the sign: -45 gives 2, and 0 gives 1.
 */
package util

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object ViewUtils {
    @JvmStatic fun tintDrawable(drawable: Drawable, color: Int) = DrawableCompat.setTint(drawable.mutate(), color)

    /** How many digits [number] has: 9 gives 1, 12 gives 2. */
    @JvmStatic fun digitCount(number: Int): Int = Math.abs(number).toString().length
}
