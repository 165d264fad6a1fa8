/*
 * Replaces the fragment's selected files with the given media items, then for each item records it
 * through the store view model, sets the one target video's path to that item's path, refreshes
 * the selection state and the adapter row at index, and shows a success toast.
 */
package app.videolibrary

import android.widget.Toast
import app.entity.Video
import app.video.VideoRepository
import app.resources.R
import kotlinx.coroutines.CoroutineScope
import model.MediaItem

internal class AddSelectedFilesTask(
    private val fragment: VideoLibraryFragment,
    private val files: List<MediaItem>,
    private val video: Video,
    private val index: Int,
) {
    suspend fun CoroutineScope.run() {
        // Clearing before adding makes the selection equal to files instead of growing it.
        fragment.selectedFiles.clear()
        fragment.selectedFiles.addAll(files)
        for (item in files) {
            fragment.videoStoreViewModel.addVideoInfo(item.displayName, item.path, item.dateAdded, item.duration)
            val videoRepository = VideoRepository.getInstance(fragment.requireActivity().application)
            videoRepository.updateVideoPath(video, item.path)
            fragment.updateSelectedState(1, listOf(video), files)
            fragment.videoAdapter.notifyItemChanged(index)
            Toast.makeText(
                fragment.requireContext(),
                R.string.covl_add_success,
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
