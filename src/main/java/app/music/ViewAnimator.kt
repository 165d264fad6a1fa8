package app.music

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation

/** Fades of the player's views, and whether its visualizer may capture the audio. */
object ViewAnimator {
    /** Shows ([visible]) or hides each view, fading over [duration] ms; null views are skipped. */
    @JvmStatic
    fun fadeViews(visible: Boolean, duration: Long, vararg views: View?) {
        for (view in views) {
            view ?: continue
            view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            if (duration > 0) view.startAnimation(AlphaAnimation(if (visible) 0f else 1f, if (visible) 1f else 0f).apply { this.duration = duration })
        }
    }

    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) = fadeViews(visible, 300, view)

    /** The visualizer runs only with the record-audio permission. */
    @JvmStatic
    fun isVisualizerEnabled(context: Context?): Boolean = AudioPermission.hasPermission(context)
}
