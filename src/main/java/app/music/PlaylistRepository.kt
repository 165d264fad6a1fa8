/*
 * Backs the favourite button and the library's playlist lists with MusicDatabase and
 * MusicProvider. Favourites are rows of the favorite table, keyed by song_id and stamped with
 * added_at. toggleFavorite first asks isFavorite and then deletes or inserts. getPlaylists takes
 * each (id, name) pair from MusicProvider and adds that playlist's song ids from playlist_song,
 * running one query per playlist. The queue is never stored: each loadTempList call returns a new
 * empty list.
 */
package app.music

import android.content.ContentValues
import android.content.Context
import app.image.MusicDatabase
import app.image.MusicProvider
import model.Playlist
import model.Song

/** The favourites, the user's playlists and the temporary play queue, kept in MusicDatabase. */
object PlaylistRepository {
    /**
     * The object itself, held in a static field so that Java code can write
     * PlaylistRepository.instance.
     */
    @JvmField val instance = this

    /** Opens the database, so that the first favourite toggle doesn't wait for it. */
    fun init(context: Context) {
        MusicDatabase.get(context).openDatabase()
    }

    /** The temporary queue, which starts empty on every start. */
    fun loadTempList(context: Context): MutableList<Song> = ArrayList()

    fun getFavorites(context: Context): List<Song> = MusicProvider.getFavoriteSongs(context)

    /**
     * True when at least one favorite row has this id. The id is bound as a string argument, so 42
     * becomes "42".
     */
    fun isFavorite(context: Context, songId: Long): Boolean =
        MusicDatabase.ids(context, "SELECT song_id FROM favorite WHERE song_id = ?", songId.toString()).isNotEmpty()

    /** The favourite button: makes the song a favourite, or takes it out again. */
    fun addFavorite(context: Context, song: Song) = toggleFavorite(context, song.id)

    fun toggleFavorite(context: Context, songId: Long) {
        val db = MusicDatabase.get(context).openDatabase()
        // Example: toggling 42 with no row inserts (42, current millis). Toggling 42 again finds
        // that row and deletes every row whose song_id is 42.
        if (isFavorite(context, songId)) {
            db.delete("favorite", "song_id = ?", arrayOf(songId.toString()))
        } else {
            db.insert("favorite", null, ContentValues().apply { put("song_id", songId); put("added_at", System.currentTimeMillis()) })
        }
    }

    /** The favourites as a playlist of the library (id 0: not one of the user's). */
    @JvmStatic
    fun getFavoritePlaylist(context: Context): Playlist =
        Playlist().apply { name = "Favorites"; songCount = getFavorites(context).size }

    /** The user's playlists with their songs, in their saved order. */
    @JvmStatic
    fun getPlaylists(context: Context): List<Playlist> = MusicProvider.getPlaylists(context).map { (id, name) ->
        Playlist().apply {
            this.id = id
            this.name = name
            // Sorting by position gives the saved order, and songCount below is simply the length
            // of this array.
            songIds = MusicDatabase.ids(context, "SELECT song_id FROM playlist_song WHERE playlist_id = ? ORDER BY position", id.toString()).toLongArray()
            songCount = songIds.size
        }
    }

    /** The recently added songs, newest first. */
    @JvmStatic
    fun getRecentPlaylists(context: Context): List<Song> = MusicRepository.getRecentlyAdded(context)
}
