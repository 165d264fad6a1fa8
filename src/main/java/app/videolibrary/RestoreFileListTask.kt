/*
 * Restores the fragment's selected files from the saved bundle's parcelable list. A null bundle or
 * a missing list leaves the current selection as it is.
 */
package app.videolibrary

import android.os.Bundle
import android.os.Parcelable
import kotlinx.coroutines.CoroutineScope

internal class RestoreFileListTask(
    private val bundle: Bundle?,
    private val fragment: VideoLibraryFragment,
) {
    suspend fun CoroutineScope.run() {
        bundle?.getParcelableArrayList<Parcelable>("mFileBeans")?.let { list ->
            fragment.selectedFiles.clear()
            fragment.selectedFiles.addAll(list)
        }
    }
}
