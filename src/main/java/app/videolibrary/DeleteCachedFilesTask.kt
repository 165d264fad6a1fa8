/*
 * For each video in the library view model, deletes the file at its path when that file exists.
 */
package app.videolibrary

import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class DeleteCachedFilesTask(private val fragment: VideoLibraryFragment) {
    suspend fun CoroutineScope.run() {
        for (video in fragment.videoLibraryViewModel.allVideos) {
            val outputFile = File(video.path)
            if (outputFile.exists()) {
                outputFile.delete()
            }
        }
    }
}
