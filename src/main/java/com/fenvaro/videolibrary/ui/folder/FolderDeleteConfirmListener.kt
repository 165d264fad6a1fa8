/*
 * Carries out a confirmed deletion: it deletes the files by path, drops the folders from the view
 * model, then refreshes the fragment.
 */
package com.fenvaro.videolibrary.ui.folder

import app.progress.DialogCallback
import app.entity.Video
import app.saf.SafUtils

class FolderDeleteConfirmListener(
    private val fragment: FolderFragment,
    private val files: List<Video>,
    private val folders: ArrayList<Video>
) : DialogCallback<Int> {
    override fun onResult(result: Int) {
        deleteFolders(result)
    }


    private fun deleteFolders(which: Int) {
        // Only a result of -1 goes on to delete; any other result leaves the files and the list
        // untouched.
        if (which != -1) {
            return
        }
        SafUtils.deleteFiles(fragment.requireContext(), files.map { it.path }) { }
        fragment.getVideoStoreViewModel().removeFolders(folders)
        fragment.updateFolderState(folders)
        fragment.updateEmptyState(folders)
        fragment.updateAdapter(0, folders.toList())
    }
}
