/*
 * One-shot observer that opens the chosen folders: for a non-empty list it marks the first folder
 * as current and launches a folder intent starting at index 0, then detaches from the LiveData.
 */
package com.fenvaro.videolibrary.ui.folder

import androidx.lifecycle.LiveData
import launcher.FolderIntentBuilder
import app.entity.Video

class FolderSelectionObserver(
    private val fragment: FolderFragment,
    private val liveData: LiveData<*>
) : (List<Video>) -> Unit {
    override operator fun invoke(folders: List<Video>) {
        onFoldersChanged(folders)
    }


    private fun onFoldersChanged(folders: List<Video>) {
        folders.takeIf { it.isNotEmpty() }?.let { videoList ->
            fragment.getFolderActions()?.apply {
                setCurrentFolder(fragment.requireContext(), videoList[0])
                launch(
                    fragment.requireContext(), FolderIntentBuilder.Builder()
                        .setFolders(videoList as MutableList<Video>)
                        .setIndex(0)
                        .build()
                )
            }
        }
        // This runs even for an empty list, so every delivery ends observation by this fragment's
        // view lifecycle owner.
        liveData.removeObservers(fragment.viewLifecycleOwner)
    }
}
