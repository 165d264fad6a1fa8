/*
 * One-shot observer that inserts a non-empty folder list at index 0 of the fragment's list, then
 * stops observing the LiveData, also when the list is empty.
 */
package com.fenvaro.videolibrary.ui.folder

import androidx.lifecycle.LiveData
import app.entity.Video

class FolderUpdateObserver(
    private val fragment: FolderFragment,
    private val liveData: LiveData<*>
) : (List<Video>) -> Unit {
    override operator fun invoke(folders: List<Video>) {
        onFoldersUpdated(folders)
    }


    private fun onFoldersUpdated(folders: List<Video>) {
        folders.takeIf { it.isNotEmpty() }?.let { videoList ->
            fragment.addFolders(videoList.toList(), 0)
        }
        liveData.removeObservers(fragment.viewLifecycleOwner)
    }
}
