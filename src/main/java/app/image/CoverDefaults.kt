package app.image

import android.content.ContentUris
import android.content.Context
import android.net.Uri

/** The cover that a song without its own shows: its album's art in MediaStore. */
object CoverDefaults {
    @JvmStatic
    fun defaultCover(context: Context, albumId: Long): String =
        ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString()
}
