/*
 * Reads the resources' current display metrics, so the values follow the context's configuration
 * and orientation.
 */
package util

import android.content.Context

/** The screen's size in pixels. */
object ScreenSize {
    @JvmStatic fun width(context: Context): Int = context.resources.displayMetrics.widthPixels
    @JvmStatic fun height(context: Context): Int = context.resources.displayMetrics.heightPixels
}
