package com.fenvaro.videolibrary.ui.folder

import dialog.ConfirmListener
import model.Video
import app.saf.SafUtils

class FolderDeleteConfirmListener(
    private val fragment: FolderFragment,
    private val files: List<Video>,
    private val folders: ArrayList<Video>
) : ConfirmListener {
    override fun onConfirm(which: Any) {
        deleteFolders(which as Int)
    }


    private fun deleteFolders(which: Int) {
        // Only a dialog result of -1 deletes; any other value returns before files, the view model
        // or the UI are touched.
        if (which != -1) {
            return
        }
        SafUtils.deleteFiles(fragment.requireContext(), files) { }
        fragment.getVideoStoreViewModel().removeFolders(folders)
        fragment.updateFolderState(folders)
        fragment.updateEmptyState(folders)
        // The adapter gets a copy of folders.
        fragment.updateAdapter(0, folders.toList())
    }
}
