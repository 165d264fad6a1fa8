/*
 * Adjusts views to the device: a fixed header width on tablets, and status-bar padding on
 * full-screen layouts.
 */
package app.music

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Lays pages out for the screen. */
object LayoutHelper {
    /** A library page's header: on a tablet it keeps a phone's width. */
    @JvmStatic
    fun setup(activity: Activity?, view: View) {
        if (activity == null || !ScreenUtils.isTablet(activity)) return
        // 600 dp becomes pixels by density, for example 1200 px at density 2; on phones the width
        // is left alone.
        view.layoutParams = view.layoutParams.apply { width = DimensionUtils.dpToPx(activity, 600f) }
    }

    /** Keeps a full-screen layout clear of the status bar. */
    @JvmStatic
    fun fit(activity: Activity?, view: View?) {
        view ?: return
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            v.setPadding(v.paddingLeft, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, v.paddingRight, v.paddingBottom)
            // The insets are passed on unconsumed so children still receive them; the top padding
            // is overwritten on every dispatch.
            insets
        }
    }
}
