/*
 * Shows a loaded folder list in the fragment; the list is also stored in the view model only when
 * the permission flag was granted.
 */
package com.fenvaro.videolibrary.ui.folder

import app.entity.Video

class PermissionGrantedListObserver(
    private val fragment: FolderFragment,
    private val granted: Boolean
) : (List<Video>) -> Unit {
    override operator fun invoke(list: List<Video>) {
        onPermissionListLoaded(list)
    }


    private fun onPermissionListLoaded(list: List<Video>) {
        fragment.setFolders(list)
        if (granted) {
            fragment.getVideoStoreViewModel().updateFolders(list, false)
        }
    }
}
