/*
 * Publishes a file as a video in the shared media store using a pending row. insertVideo creates
 * the row with IS_PENDING set to 1, streams the bytes through copy, then clears the flag. If
 * writing fails, it deletes the row instead. copy owns both streams and closes them.
 */
package app.media

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream

/** Puts files into MediaStore and copies streams. */
object MediaStoreHelper {

    /**
     * Inserts a video row under [directory] (e.g. Movies) with [values], copies the file at [path]
     * into it and returns its URI, or null when the insert or the copy fails.
     */
    fun insertVideo(resolver: ContentResolver, path: String, directory: String, values: ContentValues): Uri? {
        // The caller's values are changed in place: a display name taken from the file's own name
        // when none is given, the relative folder and the pending flag.
        val source = File(path)
        if (!values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, source.name)
        }
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory)
        values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        val output = resolver.openOutputStream(uri)
        if (output == null || !copy(FileInputStream(source), output)) {
            resolver.delete(uri, null, null)
            return null
        }
        // A fresh set holds only the flag, so the update leaves the other columns as they were
        // inserted.
        val done = ContentValues()
        done.put(MediaStore.MediaColumns.IS_PENDING, 0)
        resolver.update(uri, done, null, null)
        return uri
    }

    /** Copies [input] to [output] and closes both; false when an I/O error stops it. */
    fun copy(input: InputStream, output: OutputStream): Boolean {
        return try {
            input.use { i -> output.use { o -> i.copyTo(o) } }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
