/*
 * Looks up the song's file path and takes its folder. Returns the path of the first file there
 * whose base name and extension match, ignoring case. Returns null when the path or folder is
 * missing.
 */
package albumart

import android.content.Context
import app.image.MusicProvider
import java.io.File

/** Finds a cover image beside a song's file: cover, folder or album art in jpg or png. */
object AlbumArtFinder {
    private val NAMES = listOf("cover", "folder", "album", "albumart")

    @JvmStatic
    fun findAlbumArt(context: Context, songId: Long): String? {
        val dir = MusicProvider.getSongById(context, songId).path?.let { File(it).parentFile } ?: return null
        // listFiles gives null for a folder it cannot read, which ends in null. When several files
        // match, listFiles' order decides which one wins.
        return dir.listFiles()?.firstOrNull { f -> f.nameWithoutExtension.lowercase() in NAMES && f.extension.lowercase() in listOf("jpg", "jpeg", "png") }?.path
    }
}
