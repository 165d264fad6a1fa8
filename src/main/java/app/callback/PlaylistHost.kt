/*
 * Callbacks that pages call on their host screen. The two bar methods take their duration as
 * different types: setBarVisible a Long, setPlayBarVisible an Int.
 */
package app.callback

import android.graphics.Bitmap

/** The screen that hosts the library's and the player's pages (HomeActivity). */
interface PlaylistHost {
    /** The playing song's cover, null while none is loaded. */
    fun updateCover(bitmap: Bitmap?)

    /** Shows or hides the host's bars over [duration] ms. */
    fun setBarVisible(visible: Boolean, duration: Long)

    fun notifyPlayStarted()

    /** The library's pages show or hide the play bar while a detail page covers them. */
    fun setPlayBarVisible(visible: Boolean, duration: Int)
}
