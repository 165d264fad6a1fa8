package util

import android.content.ContentValues
import android.content.Context
import app.image.MusicDatabase
import app.image.MusicProvider
import model.Playlist
import prefs.PreferenceStore

/** The user's playlists in the player's database: their songs, order, removal. */
object PlaylistHelper {
    private const val KEY_PLAYING_PLAYLIST = "key_playing_playlist_id"

    /** Which playlist the play queue came from (0: none). */
    class PlayingInfo(@JvmField val playlistId: Long)

    private fun db(context: Context) = MusicDatabase.get(context).openDatabase()

    @JvmStatic
    fun getPlayingInfo(context: Context): PlayingInfo =
        PlayingInfo((PreferenceStore.get(context, KEY_PLAYING_PLAYLIST, 0L) as Number).toLong())

    @JvmStatic
    fun setPlayingPlaylist(context: Context, playlistId: Long) = PreferenceStore.put(context, KEY_PLAYING_PLAYLIST, playlistId)

    @JvmStatic
    fun isInPlaylist(context: Context?, playlistId: Long, songId: Long): Boolean = context != null &&
        MusicDatabase.ids(context, "SELECT song_id FROM playlist_song WHERE playlist_id = ? AND song_id = ?", playlistId.toString(), songId.toString()).isNotEmpty()

    /** Appends the songs that the playlist lacks; true when the playlist exists. */
    @JvmStatic
    fun addToPlaylist(context: Context?, ids: List<Long>, playlistId: Long): Boolean {
        if (context == null || MusicDatabase.ids(context, "SELECT _id FROM playlist WHERE _id = ?", playlistId.toString()).isEmpty()) return false
        MusicProvider.addSongsToPlaylist(context, playlistId, ids)
        return true
    }

    /** Takes the songs out of the playlist; true when any was in it. */
    @JvmStatic
    fun removeFromPlaylist(context: Context?, ids: List<Long>, playlistId: Long): Boolean {
        if (context == null) return false
        var removed = 0
        for (id in ids) removed += db(context).delete("playlist_song", "playlist_id = ? AND song_id = ?", arrayOf(playlistId.toString(), id.toString()))
        return removed > 0
    }

    /** Takes the deleted songs out of every playlist. */
    @JvmStatic
    fun removeMusicsFromPlaylists(context: Context, ids: LongArray) {
        for (id in ids) db(context).delete("playlist_song", "song_id = ?", arrayOf(id.toString()))
    }

    @JvmStatic
    fun deletePlaylists(context: Context, playlists: List<Playlist>) {
        for (playlist in playlists.filter { it.isChecked }) {
            val args = arrayOf(playlist.id.toString())
            db(context).delete("playlist_song", "playlist_id = ?", args)
            db(context).delete("playlist", "_id = ?", args)
        }
    }

    /** The playlists' order as shown: kept by their place in the list (position). */
    @JvmStatic
    fun savePlaylistOrder(context: Context?, playlists: List<Playlist>) {
        context ?: return
        playlists.forEachIndexed { i, playlist ->
            db(context).update("playlist", ContentValues().apply { put("position", i) }, "_id = ?", arrayOf(playlist.id.toString()))
        }
    }
}
