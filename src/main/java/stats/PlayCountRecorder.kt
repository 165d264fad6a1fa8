/*
 * Raises a song's play count by one in the play_count table, creating its row first when needed.
 */
package stats

import android.content.Context
import app.image.MusicDatabase

/** Counts the songs played to the end, for the most-played list. */
class PlayCountRecorder(private val context: Context) {
    fun record(songId: Long) {
        val db = MusicDatabase.get(context).openDatabase()
        // INSERT OR IGNORE adds a row at 0 only when none conflicts, so the UPDATE below has a row
        // to raise and a first play ends at count 1.
        db.execSQL("INSERT OR IGNORE INTO play_count (song_id, count) VALUES (?, 0)", arrayOf(songId))
        db.execSQL("UPDATE play_count SET count = count + 1 WHERE song_id = ?", arrayOf(songId))
    }
}
