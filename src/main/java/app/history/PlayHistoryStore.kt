/*
 * Reads the whole history table, newest first, into an immutable Snapshot. Because song_id is the
 * table's key, each song appears once with its latest play time. use closes the cursor after the
 * sequence is drained.
 */
package app.history

import android.content.Context
import app.history.entry.PlayHistoryEntry
import app.image.MusicDatabase

/** The play history that PlayRecorder writes, the last played first. */
class PlayHistoryStore(context: Context) {
    private val database = MusicDatabase.get(context)

    class Snapshot(val entries: List<PlayHistoryEntry>)

    fun load(context: Context): Snapshot =
        database.openDatabase().rawQuery("SELECT song_id, played_at FROM history ORDER BY played_at DESC", null).use { c ->
            Snapshot(generateSequence { if (c.moveToNext()) PlayHistoryEntry(c.getLong(0), c.getLong(1)) else null }.toList())
        }
}
