/*
 * Reacts to a folder list update by rebinding the fragment from getAllFolders(); the delivered
 * list itself is not used.
 */
package com.fenvaro.videolibrary.ui.folder

import app.entity.Video

class FolderListReloadObserver(
    private val fragment: FolderFragment
) : (List<Video>) -> Unit {
    override operator fun invoke(folders: List<Video>) {
        onFoldersLoaded(folders)
    }


    private fun onFoldersLoaded(folders: List<Video>) {
        fragment.bindFolders(fragment.getAllFolders())
    }
}
