/*
 * Writes to and deletes from the history and play_count tables of the shared MusicDatabase, keyed
 * by song id.
 */
package prefs

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.image.MusicDatabase

/** Records that a song started playing now, for the play history. */
class PlayRecorder(private val context: Context) {
    fun record(songId: Long) {
        val values = ContentValues().apply { put("song_id", songId); put("played_at", System.currentTimeMillis()) }
        // CONFLICT_REPLACE turns an insert that clashes on a unique constraint into a replacement,
        // so the clashing row takes the new time.
        MusicDatabase.get(context).openDatabase().insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Forgets that the song was played (it was deleted). */
    fun remove(songId: Long) {
        val args = arrayOf(songId.toString())
        MusicDatabase.get(context).openDatabase().delete("history", "song_id = ?", args)
        MusicDatabase.get(context).openDatabase().delete("play_count", "song_id = ?", args)
    }
}
