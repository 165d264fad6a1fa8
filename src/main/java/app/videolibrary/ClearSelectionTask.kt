/*
 * Removes one video from the fragment and picks between two removal calls by whether path is set.
 */
package app.videolibrary

import android.text.TextUtils
import app.entity.Video
import kotlinx.coroutines.CoroutineScope

internal class ClearSelectionTask(
    private val path: String?,
    private val fragment: VideoLibraryFragment,
    private val video: Video,
    private val index: Int,
) {
    suspend fun CoroutineScope.run() {
        // isEmpty treats a null path and a zero-length path alike, so both use the index-based
        // removal.
        if (TextUtils.isEmpty(path)) {
            fragment.removeVideoAt(video, index)
        } else {
            fragment.removeVideo(video)
        }
    }
}
