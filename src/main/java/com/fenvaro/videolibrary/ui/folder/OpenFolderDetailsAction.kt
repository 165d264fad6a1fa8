/*
 * Callable action that opens FolderDetailsListActivity with the folder's path and name, using the
 * fragment's context at call time, so the fragment must still be attached.
 */
package com.fenvaro.videolibrary.ui.folder

import app.entity.Video

class OpenFolderDetailsAction(
    private val fragment: FolderFragment,
    private val folder: Video
) : () -> Unit {
    override operator fun invoke() {
        openFolderDetails()
    }


    private fun openFolderDetails() {
        FolderDetailsListActivity.start(
            fragment.requireContext(),
            folder.folderPath,
            folder.folderName,
        )
        fragment.requireActivity()
        if (fragment.parentFragment != null) {
            fragment.requireParentFragment()
        }
    }
}
