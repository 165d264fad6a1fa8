/*
 * Acts on the delete-confirmation dialog. On the positive button, it deletes the file paths
 * through SafUtils, drops the videos from the store view model, and updates the fragment's
 * selection, title count and selection state.
 */
package app.videolibrary

import android.content.DialogInterface
import app.entity.Video
import app.progress.DialogCallback
import app.saf.SafUtils

class FileDeleteChoiceHandler internal constructor(
    private val fragment: VideoLibraryFragment,
    private val files: List<String>,
    private val videos: List<Video>,
) : DialogCallback<Int> {
    override fun onResult(choice: Int) {
        onDialogChoice(choice)
    }

    /** Called with [DialogInterface.BUTTON_POSITIVE] when the user confirms deletion. */
    fun onDialogChoice(choice: Int) {
        if (choice == DialogInterface.BUTTON_POSITIVE) {
            SafUtils.deleteFiles(fragment.requireContext(), files, ConfirmNoOpHandler)
            fragment.videoStoreViewModel.deleteVideos(videos)
            // Each fragment call gets its own fresh mutable copy of videos, so a change one call
            // makes to its list does not reach the next.
            fragment.removeSelectedFiles(videos.toMutableList())
            fragment.updateTitleCount(videos.toMutableList())
            fragment.refreshSelectionState(0, videos.toMutableList())
        }
    }
}
