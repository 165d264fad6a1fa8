/*
 * Creates and opens music.db, the SQLite file that holds the player's own tables, keyed by
 * MediaStore song ids. One shared instance, built on the application context, is created with
 * double-checked locking over a volatile field. The schema is version 1, and onUpgrade is empty.
 * ids runs any query and collects its first column as longs.
 */
package app.image

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.storage.DatabaseHelper

/**
 * The player's own data beside MediaStore: favourites, playlists, play history and counts, cover
 * overrides and edited track info.
 */
class MusicDatabase(context: Context) : DatabaseHelper(context, "music.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE favorite (song_id INTEGER PRIMARY KEY, added_at INTEGER)")
        // The UNIQUE name makes a duplicate insert conflict, which createPlaylist ignores and
        // reports as -1.
        db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, position INTEGER DEFAULT 0)")
        db.execSQL("CREATE TABLE playlist_song (playlist_id INTEGER, song_id INTEGER, position INTEGER)")
        db.execSQL("CREATE TABLE history (song_id INTEGER PRIMARY KEY, played_at INTEGER)")
        db.execSQL("CREATE TABLE play_count (song_id INTEGER PRIMARY KEY, count INTEGER)")
        // The (kind, ref_id) key keeps one path per cover kind and target, so setArt's replace
        // overwrites the old path.
        db.execSQL("CREATE TABLE art (kind INTEGER, ref_id INTEGER, path TEXT, PRIMARY KEY (kind, ref_id))")
        db.execSQL("CREATE TABLE music_info (song_id INTEGER PRIMARY KEY, title TEXT, album TEXT, artist TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    override fun openDatabase(): SQLiteDatabase = writableDatabase

    companion object {
        @Volatile private var instance: MusicDatabase? = null

        @JvmStatic
        fun get(context: Context): MusicDatabase =
            instance ?: synchronized(this) { instance ?: MusicDatabase(context.applicationContext).also { instance = it } }

        /** The song ids of a query's first column, in order. */
        @JvmStatic
        fun ids(context: Context, sql: String, vararg args: String): List<Long> =
            get(context).openDatabase().rawQuery(sql, args).use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }
    }
}
