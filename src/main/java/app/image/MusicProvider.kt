/*
 * Serves the music library to the rest of the app as static calls. Song lists come from
 * MediaStore's audio table through query, which applies the minimum-duration filter and the user's
 * edited title, album and artist from music_info. Lists kept in MusicDatabase, such as favourites,
 * play counts and playlists, are stored as ids and turned back into songs by byIds. Covers live in
 * the art table. Deletion goes through MediaStore; where Android asks the user, the request waits
 * in pendingDelete until the host passes the result to handleActivityResult. init must run first,
 * because getLyricDir and handleActivityResult read appContext.
 */
package app.image

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.os.Build
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.music.IntentHelper
import app.music.PlaylistActions
import app.player.MusicApplication
import com.fenvaro.musiclib.view.dialog.AddToPlaylistDialog
import com.fenvaro.musiclib.view.dialog.DeleteSongDialog
import app.callback.ResultCallback
import app.delete.DeleteMusicHelper
import listener.MusicInfoChangeListener
import lyrics.LyricSearchHelper
import logging.AppLog
import music.SortKeys
import model.Album
import model.Artist
import model.Genre
import model.Song
import util.ScanPrefs
import java.io.File

/**
 * The music library: songs, albums and artists from MediaStore's audio table, and the player's
 * own data (favourites, playlists, history, covers, edited info) from MusicDatabase.
 */
object MusicProvider {
    /** Art kinds: a song's own cover, an album's cover uri, an album's cover file. */
    const val ART_SONG = 0
    const val ART_ALBUM_URI = 2
    const val ART_ALBUM = 3
    /**
     * Request code for the system delete request; handleActivityResult ignores every other code.
     */
    private const val DELETE_REQUEST = 0x4d50

    private lateinit var appContext: Context
    private var debug = false
    /**
     * Set by the host app to supply theme, navigation and ads.
     */
    @JvmStatic var delegate: ImageHostCallback? = null
    /**
     * The one delete that is waiting for the user's answer; a second request made before that
     * answer replaces it.
     */
    private var pendingDelete: Pair<List<Song>, DeleteMusicHelper.DeleteMusicListener>? = null

    /**
     * The column order is fixed, because toSong reads the columns by index; a change here must
     * move the indexes there.
     */
    private val COLUMNS = arrayOf("_id", "title", "artist", "album", "duration", "track", "artist_id", "album_id", "_data")

    @JvmStatic fun init(context: Context) { appContext = context.applicationContext }
    @JvmStatic fun setDebug(debug: Boolean) { this.debug = debug }

    @JvmStatic fun getLyricDir(): String = appContext.getExternalFilesDir("lyric").toString() + File.separator

    /** Songs of the audio table that pass the scan filter, with edited info applied, in title order. */
    private fun query(context: Context, selection: String?, args: Array<String>, order: String = "title"): MutableList<Song> {
        // The filter is in seconds and MediaStore's duration is in milliseconds, so a filter of 30
        // gives duration >= 30000.
        val minDuration = ScanPrefs.getFilterDuration(context) * 1000L
        // The caller's selection is wrapped in parentheses so that an OR inside it, as in
        // searchSongs, stays under the duration test. Its args come after the duration arg,
        // matching the order of the placeholders.
        val where = "duration >= ?" + (selection?.let { " AND ($it)" } ?: "")
        val songs = ArrayList<Song>()
        context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS, where,
            arrayOf(minDuration.toString(), *args), order)?.use { c -> while (c.moveToNext()) songs.add(toSong(context, c)) }
        return songs
    }

    private fun toSong(context: Context, c: Cursor) = Song().apply {
        id = c.getLong(0)
        // Each row costs one music_info lookup. The arguments go in as title, album, artist, read
        // from columns 1, 3 and 2.
        val info = queryMusicInfo(context, id, c.getString(1), c.getString(3), c.getString(2))
        title = info[0]; album = info[1]; artist = info[2]
        duration = c.getInt(4); trackNumber = c.getInt(5); artistId = c.getLong(6); albumId = c.getLong(7); path = c.getString(8)
    }

    /** The songs with the given ids, in the order of the ids; ids no longer in MediaStore are dropped. */
    private fun byIds(context: Context, ids: List<Long>): List<Song> {
        // An empty list would build an empty IN (), so the method returns early.
        if (ids.isEmpty()) return ArrayList()
        // query returns songs in title order; mapping them by id lets the next line restore the
        // order of ids. For example, ids 7, 3, 9, with 3 deleted or under the duration filter,
        // give songs 7 and 9. A repeated id yields its song twice.
        val found = query(context, "_id IN (" + ids.joinToString(",") { "?" } + ")", ids.map { it.toString() }.toTypedArray()).associateBy { it.id }
        return ids.mapNotNullTo(ArrayList()) { found[it] }
    }

    /** Records a play (type 0: a video played as audio, from position ms) in the play history. */
    @JvmStatic fun savePlayRecord(context: Context, id: Long, type: Int, position: Long) = prefs.PlayRecorder(context).record(id)

    /**
     * Every song list below shares query's duration filter, its edited info and its title order,
     * unless another order is given.
     */
    @JvmStatic fun getAllSongs(context: Context): List<Song> = query(context, null, emptyArray())
    @JvmStatic fun getPlayQueueAll(context: Context): List<Song> = getAllSongs(context)
    @JvmStatic fun getPlayQueue(context: Context): List<Song> = getAllSongs(context)
    /**
     * Album songs are sorted by track number, then title.
     */
    @JvmStatic fun getSongsByAlbum(context: Context, albumId: Long): List<Song> = query(context, "album_id = ?", arrayOf(albumId.toString()), "track, title")
    @JvmStatic fun getSongsByArtist(context: Context, artistId: Long): List<Song> = query(context, "artist_id = ?", arrayOf(artistId.toString()))
    /**
     * The name matches anywhere in the title or the artist; any % or _ in it acts as a LIKE
     * wildcard.
     */
    @JvmStatic fun searchSongs(context: Context, name: String): List<Song> = query(context, "title LIKE ? OR artist LIKE ?", arrayOf("%$name%", "%$name%"))
    /**
     * Matches every song whose file path starts with path, so songs in subfolders are included.
     */
    @JvmStatic fun getSongsByPath(context: Context, path: String): List<Song> = query(context, "_data LIKE ?", arrayOf("$path%"))
    /**
     * A missing id gives an empty Song and never null, so callers must check the song's fields.
     */
    @JvmStatic fun getSongById(context: Context, songId: Long): Song = query(context, "_id = ?", arrayOf(songId.toString())).firstOrNull() ?: Song()

    /** The songs played to the end, the most played first: the "Most played" card's list. */
    @JvmStatic fun getRecentSongs(context: Context): List<Song> =
        byIds(context, MusicDatabase.ids(context, "SELECT song_id FROM play_count ORDER BY count DESC"))
    @JvmStatic fun getFavoriteSongs(context: Context): List<Song> =
        byIds(context, MusicDatabase.ids(context, "SELECT song_id FROM favorite ORDER BY added_at DESC"))
    /**
     * Songs come in their saved position order. Rows for songs no longer in MediaStore are skipped
     * by byIds but stay in the table.
     */
    @JvmStatic fun getPlaylistSongs(context: Context, playlistId: Long): List<Song> =
        byIds(context, MusicDatabase.ids(context, "SELECT song_id FROM playlist_song WHERE playlist_id = ? ORDER BY position", playlistId.toString()))

    /**
     * Albums are built from the filtered songs, so an album whose songs are all too short is
     * absent. Title and artist come from the album's first song in title order, and songCount
     * counts only filtered songs.
     */
    @JvmStatic fun getAllAlbums(context: Context): List<Album> =
        getAllSongs(context).groupBy { it.albumId }.map { (id, songs) ->
            Album().apply { this.id = id; title = songs[0].album; artist = songs[0].artist; songCount = songs.size }
        }.sortedBy { it.title }
    /**
     * Builds every album to find one; a missing id gives an empty Album.
     */
    @JvmStatic fun getAlbumById(context: Context, albumId: Long): Album = getAllAlbums(context).firstOrNull { it.id == albumId } ?: Album()
    /**
     * With no matching songs, the Artist is left as constructed, with no id or name set.
     */
    @JvmStatic fun getArtistById(context: Context, artistId: Long): Artist {
        val songs = getSongsByArtist(context, artistId)
        return Artist().apply { if (songs.isNotEmpty()) { id = artistId; name = songs[0].artist; songCount = songs.size } }
    }

    /** MediaStore's genres in the genre sort order, each with the count of its songs that pass the scan filter; empty ones left out. */
    @JvmStatic fun getAllGenres(context: Context): List<Genre> {
        val genres = ArrayList<Genre>()
        // One song query runs per genre to count its songs, so the cost grows with the number of
        // genres.
        context.contentResolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, arrayOf("_id", "name"), null, null, SortKeys.genreKey(context))?.use { c ->
            while (c.moveToNext()) genres.add(Genre().apply { id = c.getLong(0); name = c.getString(1); songCount = getSongsByGenre(context, id).size })
        }
        return genres.filter { it.songCount > 0 }
    }
    @JvmStatic fun getSongsByGenre(context: Context, genreId: Long): List<Song> = query(context, "genre_id = ?", arrayOf(genreId.toString()))

    /** The user's playlists, id and name, in their saved order, then by name. */
    @JvmStatic fun getPlaylists(context: Context): List<Pair<Long, String>> =
        MusicDatabase.get(context).openDatabase().rawQuery("SELECT _id, name FROM playlist ORDER BY position, name", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getLong(0) to c.getString(1) else null }.toList()
        }

    /** A new empty playlist's id, or -1 when the name is taken. */
    @JvmStatic fun createPlaylist(context: Context, name: String): Long =
        MusicDatabase.get(context).openDatabase().insertWithOnConflict("playlist", null, ContentValues().apply { put("name", name) }, SQLiteDatabase.CONFLICT_IGNORE)

    /** Appends the songs that the playlist lacks, in order; returns how many were added. */
    @JvmStatic fun addSongsToPlaylist(context: Context, playlistId: Long, songIds: List<Long>): Int {
        val db = MusicDatabase.get(context).openDatabase()
        // The set of songs already in the playlist; adding to it also catches repeats within
        // songIds.
        val have = MusicDatabase.ids(context, "SELECT song_id FROM playlist_song WHERE playlist_id = ?", playlistId.toString()).toMutableSet()
        // New songs go after the current ones, so with 3 songs already present the first new one
        // gets position 3. Example: songIds 5, 5, 8, where 8 is already present, add 5 once and
        // return 1.
        var position = have.size
        var added = 0
        for (id in songIds) {
            if (!have.add(id)) continue
            db.insert("playlist_song", null, ContentValues().apply { put("playlist_id", playlistId); put("song_id", id); put("position", position++) })
            added++
        }
        return added
    }

    /** Title, album and artist of a track: the edited ones where the user changed them. */
    @JvmStatic fun queryMusicInfo(context: Context, songId: Long, title: String?, album: String?, artist: String?): Array<String?> =
        MusicDatabase.get(context).openDatabase().rawQuery("SELECT title, album, artist FROM music_info WHERE song_id = ?", arrayOf(songId.toString())).use {
            // A stored row replaces all three values, including any it holds as null; with no row,
            // the MediaStore values pass through.
            if (it.moveToFirst()) arrayOf(it.getString(0), it.getString(1), it.getString(2)) else arrayOf(title, album, artist)
        }

    @JvmStatic fun updateMusicInfo(activity: Activity, songId: Long, oldTitle: String?, newTitle: String?, newAlbum: String?, newArtist: String?, listener: MusicInfoChangeListener?) {
        AppLog.debug("updateMusicInfo $oldTitle -> $newTitle")
        val values = ContentValues().apply { put("song_id", songId); put("title", newTitle); put("album", newAlbum); put("artist", newArtist) }
        // song_id is music_info's key, so replace swaps the whole row; the listener is told after
        // the write.
        MusicDatabase.get(activity).openDatabase().insertWithOnConflict("music_info", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
        listener?.onMusicInfoChanged(songId, newTitle, newAlbum, newArtist)
    }

    /** The cover file or uri set for a song (kind 0) or an album (kinds 2 and 3), falling back to the album's. */
    @JvmStatic fun queryArtPath(context: Context, id: Long, albumId: Long, kind: Int): String? =
        art(context, kind, id) ?: if (kind == ART_SONG) art(context, ART_ALBUM, albumId) ?: art(context, ART_ALBUM_URI, albumId) else null

    @JvmStatic fun queryAlbumArtUri(context: Context, albumId: Long, kind: Int): String? = art(context, kind, albumId)

    /**
     * Returns the first stored path for the kind and target, or null when there is none.
     */
    private fun art(context: Context, kind: Int, id: Long): String? =
        MusicDatabase.get(context).openDatabase().rawQuery("SELECT path FROM art WHERE kind = ? AND ref_id = ?", arrayOf(kind.toString(), id.toString()))
            .use { if (it.moveToFirst()) it.getString(0) else null }

    @JvmStatic fun setArt(context: Context, kind: Int, id: Long, path: String?) {
        val values = ContentValues().apply { put("kind", kind); put("ref_id", id); put("path", path) }
        // The (kind, ref_id) key makes this an overwrite. A null path stores a row that art reads
        // back as null, the same as a missing cover.
        MusicDatabase.get(context).openDatabase().insertWithOnConflict("art", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
    }

    @JvmStatic fun deleteArt(context: Context, id: Long, kind: Int) {
        MusicDatabase.get(context).openDatabase().delete("art", "kind = ? AND ref_id = ?", arrayOf(kind.toString(), id.toString()))
    }

    /**
     * host must be a Context or a Fragment; anything else throws ClassCastException.
     */
    private fun contextOf(host: Any): Context = (host as? Context) ?: (host as Fragment).requireContext()

    /** Saves the picture embedded in the song's file as its cover (kind 0) or its album's. */
    @JvmStatic fun downloadCover(host: Any, songId: Long, kind: Int, path: String?, callback: ResultCallback) {
        val context = contextOf(host)
        val picture = try {
            // release runs even when setDataSource fails. A bad path's RuntimeException is logged
            // and treated as no picture.
            MediaMetadataRetriever().run { try { setDataSource(path); embeddedPicture } finally { release() } }
        } catch (e: RuntimeException) { AppLog.error(e); null }
        // With no embedded picture, the callback gets false with code -1 and nothing is saved.
        if (picture == null) { callback.onResult(false, songId, null, kind, -1); return }
        // The file is named by song id for either kind, and setArt stores the path under that song
        // id; writeBytes overwrites an earlier cover for the same song.
        val file = File(context.getExternalFilesDir("cover"), "$songId.jpg")
        file.parentFile?.mkdirs()
        file.writeBytes(picture)
        setArt(context, kind, songId, file.path)
        callback.onResult(true, songId, file.path, kind, 0)
    }

    /** Searches the song's lyric (a local .lrc first, then online) and answers on the main thread. */
    @JvmStatic fun downloadLyric(host: Any, songId: Long, kind: Int, code: Int, callback: ResultCallback) {
        val context = contextOf(host)
        val song = getSongById(context, songId)
        val main = Handler(Looper.getMainLooper())
        // The search's answer is posted to the main looper whatever thread it arrives on. Types 1
        // and 2 count as found, and the raw type is passed on as the code.
        LyricSearchHelper.searchLyrics(context, songId, song.title, song.album ?: "", getLyricDir(), true, true) { type ->
            main.post { callback.onResult(type == 1 || type == 2, songId, song.title, kind, type) }
        }
    }

    /** Removes a track from MediaStore and the player's own tables, and deletes its file. */
    @JvmStatic fun deleteMusic(context: Context, songId: Long): Boolean {
        // The song is read before its row is removed, so its file path is still known.
        val song = getSongById(context, songId)
        // True when MediaStore removed a row; this alone decides the return value.
        val gone = context.contentResolver.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId), null, null) > 0
        song.path?.let { File(it).delete() }
        // Clears the song from the player's own tables even if MediaStore removed nothing.
        forget(context, songId)
        return gone
    }

    private fun forget(context: Context, songId: Long) {
        val db = MusicDatabase.get(context).openDatabase()
        val args = arrayOf(songId.toString())
        // The five song-keyed tables are cleared; art rows stay.
        for (table in arrayOf("favorite", "playlist_song", "history", "play_count", "music_info")) db.delete(table, "song_id = ?", args)
    }

    /**
     * Wraps the single id in a list and reports through the same listener as deleteMusicByIds.
     */
    @JvmStatic fun deleteMusicById(host: Any, id: Long, listener: DeleteMusicHelper.DeleteMusicListener) = deleteMusicByIds(host, listOf(id), listener)

    /**
     * Deletes the songs. Where Android asks the user first (files of other apps, Android 11 on),
     * the host shows the system's request and handleActivityResult finishes the job.
     */
    @JvmStatic fun deleteMusicByIds(host: Any, ids: List<Long>, listener: DeleteMusicHelper.DeleteMusicListener) {
        val activity = (host as? Activity) ?: (host as Fragment).requireActivity()
        // Ids no longer in MediaStore are dropped before deleting, so the listener only hears
        // about songs that existed.
        val songs = byIds(activity, ids)
        try {
            // A SecurityException from any song stops the loop; songs deleted before it stay
            // deleted.
            songs.forEach { deleteMusic(activity, it.id) }
            listener.onSuccess(songs)
        } catch (e: SecurityException) {
            // Before Android 11 there is no system request to fall back on, so the failure is
            // logged and reported.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) { AppLog.error(e); listener.onFailed(); return }
            val uris = songs.map { ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, it.id) }
            // Saved before launching so that handleActivityResult can finish the job; the request
            // covers the whole list.
            pendingDelete = songs to listener
            val request = MediaStore.createDeleteRequest(activity.contentResolver, uris)
            // A Fragment host starts the request itself, so the result returns to that fragment,
            // which must pass it on to handleActivityResult.
            if (host is Fragment) host.startIntentSenderForResult(request.intentSender, DELETE_REQUEST, null, 0, 0, 0, null)
            else activity.startIntentSenderForResult(request.intentSender, DELETE_REQUEST, null, 0, 0, 0)
        }
    }

    /** Finishes a delete that the user was asked about; other results are not the library's. */
    @JvmStatic fun handleActivityResult(host: Any?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != DELETE_REQUEST) return
        // With no waiting request, for instance after the process restarts, there is nothing to
        // finish.
        val (songs, listener) = pendingDelete ?: return
        // Cleared first, so a repeated result cannot report twice.
        pendingDelete = null
        if (resultCode != Activity.RESULT_OK) { listener.onFailed(); return }
        // After approval the system has removed the MediaStore items, and only the player's tables
        // remain to clear; appContext is used because host may be null.
        songs.forEach { forget(appContext, it.id) }
        listener.onSuccess(songs)
    }

    /**
     * host must be an Activity or a Fragment attached to one.
     */
    private fun activityOf(host: Any): Activity = (host as? Activity) ?: (host as Fragment).requireActivity()

    /** Asks, then deletes the song (DeleteSongDialog); the callback hears a done delete. */
    @JvmStatic fun deleteSong(host: Any, songId: Long, kind: Int, code: Int, callback: ResultCallback) {
        val activity = activityOf(host)
        val dialog = DeleteSongDialog(activity, getSongById(activity, songId))
        dialog.setCallback(object : DeleteSongDialog.Callback {
            // Only a completed delete reaches the callback, with the caller's code; a cancelled
            // dialog reports nothing.
            override fun onDeleted() = callback.onResult(true, songId, null, kind, code)
        })
        dialog.show()
    }

    /** Appends the song to the play queue unless it is there already. */
    @JvmStatic fun addSongToQueue(host: Any, songId: Long, kind: Int, path: String?, callback: ResultCallback) {
        val activity = activityOf(host)
        val app = MusicApplication.getInstance()
        // A song missing from MediaStore is still passed on, as an empty Song.
        app.addSongs(listOf(getSongById(activity, songId)))
        // The broadcast announces the queue change, and the callback always reports success with
        // code 0.
        activity.sendBroadcast(IntentHelper.newActionIntent(activity, PlaylistActions.of(activity).playlistChangedAction))
        callback.onResult(true, songId, path, kind, 0)
    }

    /** Lets the user pick or make a playlist for the song (AddToPlaylistDialog). */
    @JvmStatic fun addToPlaylist(host: Any, songId: Long, kind: Int, name: String?, callback: ResultCallback) {
        val activity = activityOf(host)
        val dialog = AddToPlaylistDialog()
        dialog.setSongs(listOf(getSongById(activity, songId)))
        dialog.setListener(object : AddToPlaylistDialog.Listener {
            // The callback's code carries the number of songs added; a cancel reports nothing.
            override fun onAdded(count: Int) = callback.onResult(true, songId, name, kind, count)
            override fun cancel() {}
        })
        // A Fragment host shows the dialog on its child manager; otherwise the activity must be a
        // FragmentActivity, or the cast throws.
        val manager = (host as? Fragment)?.childFragmentManager ?: (activity as FragmentActivity).supportFragmentManager
        dialog.show(manager, "AddPlaylistFragmentDialog")
    }
}
