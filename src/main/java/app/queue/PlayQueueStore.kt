/*
 * Queries the audio store for ids only, sorted by the key that SortDialog saves, and wraps them in
 * a Snapshot.
 */
package app.queue

import android.content.Context
import android.provider.MediaStore
import music.SortKeys

/** The ids of the device's audio in the recently added order chosen in its sort menu (newest first by default). */
class PlayQueueStore(context: Context) {
    private val resolver = context.contentResolver

    class Snapshot(val songIds: LongArray?)

    fun load(context: Context): Snapshot {
        val ids = ArrayList<Long>()
        /**
         * A null cursor leaves the list empty; use closes the cursor after the loop.
         */
        resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), null, null, SortKeys.trackKey(context))?.use { c ->
            while (c.moveToNext()) ids.add(c.getLong(0))
        }
        return Snapshot(ids.toLongArray())
    }
}
