// Stand-in part: the device's media scan, for the MediaStore stand-in (MediaStoreProvider). It walks
// the folder of media that the user names and inserts one audio or video row for each file, with the
// facts read from the file (MediaFacts).
package stubs.media

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/** A file put into MediaStore: its item URI (…/audio/media/<id> or …/video/media/<id>) and its facts. */
class FilledMedia(val uri: Uri, val facts: MediaFacts)

/**
 * Unlike a device's scan, this inserts every file whose extension maps to audio or video, even in
 * a folder holding a .nomedia file, which a device leaves out of its audio and video collections.
 */
object MediaFolderFiller {
    /** Inserts every audio and video file under [folder] (subfolders too, in name order) through [resolver]. */
    fun fill(resolver: ContentResolver, folder: File): List<FilledMedia> =
        folder.walkTopDown().sortedBy { it.path }.filter { it.isFile }.mapNotNull { MediaFacts.read(it) }.map { facts ->
            val video = facts.mimeType.startsWith("video/")
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, facts.file.absolutePath)
            values.put(MediaStore.MediaColumns.SIZE, facts.file.length())
            values.put(MediaStore.MediaColumns.MIME_TYPE, facts.mimeType)
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, facts.file.lastModified() / 1000)
            values.put(MediaStore.MediaColumns.DURATION, facts.durationMs)
            facts.title?.let { values.put(MediaStore.MediaColumns.TITLE, it) }
            if (video) {
                values.put(MediaStore.MediaColumns.WIDTH, facts.width)
                values.put(MediaStore.MediaColumns.HEIGHT, facts.height)
            } else {
                facts.artist?.let { values.put(MediaStore.Audio.AudioColumns.ARTIST, it) }
                facts.album?.let { values.put(MediaStore.Audio.AudioColumns.ALBUM, it) }
                facts.year?.let { values.put(MediaStore.Audio.AudioColumns.YEAR, it) }
                facts.track?.let { values.put(MediaStore.Audio.AudioColumns.TRACK, it) }
                facts.genre?.let { values.put(MediaStore.Audio.AudioColumns.GENRE, it) }
            }
            val base = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            FilledMedia(resolver.insert(base, values)!!, facts)
        }.toList()
}
