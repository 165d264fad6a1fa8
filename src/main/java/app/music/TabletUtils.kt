/*
 * Forwards to ScreenUtils.isTablet, the 600dp smallest-width test.
 */
package app.music

import android.content.Context

object TabletUtils {
    @JvmStatic fun isTabletMode(context: Context) = ScreenUtils.isTablet(context)
}
