package app.music

import android.app.Activity
import android.view.View

/** Lays a library page's header out for the screen: on a tablet it keeps a phone's width. */
object LayoutHelper {
    @JvmStatic
    fun setup(activity: Activity?, view: View) {
        if (activity == null || !ScreenUtils.isTablet(activity)) return
        view.layoutParams = view.layoutParams.apply { width = DimensionUtils.dpToPx(activity, 600f) }
    }
}
