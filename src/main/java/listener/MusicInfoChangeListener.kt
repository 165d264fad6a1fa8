/*
 * The new values arrive with the song's id; each of them may be null.
 */
package listener

/** Told when a track's title, album and artist have been edited. */
interface MusicInfoChangeListener {
    fun onMusicInfoChanged(songId: Long, title: String?, album: String?, artist: String?)
}
