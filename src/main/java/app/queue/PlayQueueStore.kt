package app.queue

import android.content.Context
import android.provider.MediaStore

/** The ids of the device's audio, the most recently added first. */
class PlayQueueStore(context: Context) {
    private val resolver = context.contentResolver

    class Snapshot(val songIds: LongArray?)

    fun load(context: Context): Snapshot {
        val ids = ArrayList<Long>()
        resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf("_id"), null, null, "date_added DESC")?.use { c ->
            while (c.moveToNext()) ids.add(c.getLong(0))
        }
        return Snapshot(ids.toLongArray())
    }
}
