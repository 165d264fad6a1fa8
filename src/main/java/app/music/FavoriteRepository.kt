/*
 * Passes the now-playing song's id to PlaylistRepository.toggleFavorite; with no current song it
 * does nothing.
 */
package app.music

import app.player.MusicApplication

/** Favourites of tracks that MediaStore doesn't hold (type 7, played from a uri). */
object FavoriteRepository {
    @JvmStatic
    fun addStreamToFavorites(app: MusicApplication) {
        val song = app.currentSong ?: return
        PlaylistRepository.toggleFavorite(app, song.id)
    }
}
