/*
 * Declares the callback that song deletion reports to: the removed songs on success, or a bare
 * failure.
 */
package app.delete

import model.Song

object DeleteMusicHelper {
    /** The outcome of deleting songs: the songs that are gone, or a failure. */
    interface DeleteMusicListener {
        fun onSuccess(list: List<Song>)
        fun onFailed()
    }
}
