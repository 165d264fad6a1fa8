/*
 * Holds one current media item that any screen sets and reads; a path such as /v/clip.mp4 gives
 * the title clip.
 */
package helper

import android.content.Context
import java.io.File

/** The media that the cast screens show and cast. */
object MediaHelper {
    class MediaInfo(val path: String, val title: String)

    /**
     * Volatile, so a value set on one thread is seen by reads on other threads.
     */
    @Volatile
    private var currentMedia: MediaInfo? = null

    fun getCurrentMedia(): MediaInfo? = currentMedia

    fun setCurrentMedia(mediaInfo: MediaInfo?) {
        currentMedia = mediaInfo
    }

    /** The media at [path], titled by its file name; null without a path. */
    @Suppress("UNUSED_PARAMETER")
    fun createMediaInfo(context: Context, path: String?): MediaInfo? =
        path?.let { MediaInfo(it, File(it).nameWithoutExtension) }
}
