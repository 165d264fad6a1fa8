package app.music

import android.Manifest
import android.os.Build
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

    /** The permission that reads the music: READ_MEDIA_AUDIO from Android 13, READ_EXTERNAL_STORAGE before. */
    @JvmStatic
    fun audioPermission(): String =
        if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE
}
