/*
 * Turns a Uri into a file-system path string, or null when none can be found.
 */
package tool

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object PathUtils {
    /** The file path of [uri]: a file URI's path, or the data column of a content URI. */
    @Suppress("DEPRECATION")
    fun getPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        // Other schemes are queried for the DATA column. A null cursor, an empty result or a null
        // column value all give null, and use closes the cursor.
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }
}
