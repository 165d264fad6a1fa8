package app.music

import android.view.View

/** Shows or hides a view with a short fade. */
object ViewAnimator {
    @JvmStatic
    fun animateVisibility(view: View, visible: Boolean) {
        view.animate().cancel()
        view.alpha = if (visible) 0f else 1f
        view.visibility = View.VISIBLE
        view.animate().alpha(if (visible) 1f else 0f).setDuration(200)
            .withEndAction { view.visibility = if (visible) View.VISIBLE else View.GONE }.start()
    }
}
