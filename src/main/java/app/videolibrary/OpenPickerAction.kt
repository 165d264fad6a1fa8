/*
 * A no-argument action that opens the path picker for one video, with a PickedResultHandler that
 * hands the picked result, video and index back to the fragment.
 */
package app.videolibrary

import app.entity.Video
import app.progress.DialogUtils

internal class OpenPickerAction(
    private val fragment: VideoLibraryFragment,
    private val video: Video,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        openPicker()
    }

    /** Opens the path picker for [video]. */
    fun openPicker() {
        DialogUtils.showPathPicker(
            fragment.parentFragmentManager,
            video,
            PickedResultHandler(fragment, video, index),
        )
    }
}
