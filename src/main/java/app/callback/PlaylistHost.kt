package app.callback

import android.graphics.Bitmap

/** The screen that hosts the player's pages (HomeActivity). */
interface PlaylistHost {
    /** The playing song's cover, null while none is loaded. */
    fun updateCover(bitmap: Bitmap?)

    /** Shows or hides the host's bars over [duration] ms. */
    fun setBarVisible(visible: Boolean, duration: Long)

    fun notifyPlayStarted()
}
