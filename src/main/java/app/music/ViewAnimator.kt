/*
 * Offers two fade styles. animateVisibility uses the view's property animator and ends a hide with
 * GONE. fadeViews and setVisible use a one-off AlphaAnimation and hide with INVISIBLE, so the view
 * keeps its layout space. The object also answers permission questions, choosing the music-reading
 * permission by SDK level.
 */
package app.music

import android.content.Context
import android.Manifest
import android.os.Build
import android.view.View
import android.view.animation.AlphaAnimation

/** Fades of the library's and the player's views, and whether the visualizer may capture the audio. */
object ViewAnimator {
    /** Shows or hides a view with a short fade. */
    @JvmStatic
    fun animateVisibility(view: View, visible: Boolean) {
        // Cancelling first keeps an earlier fade's end action from later overriding this call's
        // visibility.
        view.animate().cancel()
        // The view starts from the opposite alpha and is made VISIBLE, so a fade-out can be seen.
        // GONE is applied only once the 200 ms fade ends.
        view.alpha = if (visible) 0f else 1f
        view.visibility = View.VISIBLE
        view.animate().alpha(if (visible) 1f else 0f).setDuration(200)
            .withEndAction { view.visibility = if (visible) View.VISIBLE else View.GONE }.start()
    }

    /** Shows ([visible]) or hides each view, fading over [duration] ms; null views are skipped. */
    @JvmStatic
    fun fadeViews(visible: Boolean, duration: Long, vararg views: View?) {
        for (view in views) {
            view ?: continue
            view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            // A duration of 0 or less only switches visibility and runs no animation.
            if (duration > 0) view.startAnimation(AlphaAnimation(if (visible) 0f else 1f, if (visible) 1f else 0f).apply { this.duration = duration })
        }
    }

    /**
     * Uses a fixed 300 ms fade for a single view, and a null view is skipped.
     */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) = fadeViews(visible, 300, view)

    /** The visualizer runs only with the record-audio permission. */
    @JvmStatic
    fun isVisualizerEnabled(context: Context?): Boolean = AudioPermission.hasPermission(context)
    /** The permission that reads the music: READ_MEDIA_AUDIO from Android 13, READ_EXTERNAL_STORAGE before. */
    @JvmStatic
    fun audioPermission(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE
}
