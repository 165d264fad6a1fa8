/*
 * A dialog callback that releases the video file streams only when the chosen button is the
 * platform cancel string id.
 */
package app.videolibrary

import app.progress.DialogCallback
import app.saf.VideoFileUtils

class DialogCancelHandler internal constructor() : DialogCallback<Int> {
    override fun onResult(choice: Int) {
        onCancelChoice(choice)
    }

    fun onCancelChoice(choice: Int) {
        if (choice == android.R.string.cancel) {
            VideoFileUtils.releaseStreams()
        }
    }
}
