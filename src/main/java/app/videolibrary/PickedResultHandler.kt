package app.videolibrary

import app.entity.Video
import app.progress.DialogCallback

/**
 * Forwards the string picked in the path picker, with the captured video and index, to the
 * fragment's onPickedResult; OpenPickerAction supplies it.
 */
class PickedResultHandler internal constructor(
    private val fragment: VideoLibraryFragment,
    private val video: Video,
    private val index: Int,
) : DialogCallback<String> {
    override fun onResult(result: String) {
        onResultPicked(result)
    }

    fun onResultPicked(result: String) {
        fragment.onPickedResult(video, result, index)
    }
}
