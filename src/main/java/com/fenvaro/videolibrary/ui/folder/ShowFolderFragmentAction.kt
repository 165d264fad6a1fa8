/*
 * Switches to the folder's video list in one fragment transaction: it reuses or adds a
 * VideoLibraryFragment tagged with the folder path and hides the folder fragment.
 */
package com.fenvaro.videolibrary.ui.folder

import com.fenvaro.videolibrary.R
import app.entity.Video
import com.fenvaro.videolibrary.ui.toggle.VideoLibraryFragment

class ShowFolderFragmentAction(
    private val fragment: FolderFragment,
    private val folder: Video
) : () -> Unit {
    override operator fun invoke() {
        showFolderFragment()
    }


    private fun showFolderFragment() {
        fragment.requireActivity()
        if (fragment.parentFragment != null) {
            fragment.requireParentFragment()
        }
        fragment.parentFragmentManager.beginTransaction().apply {
            val videoFragment =
                fragment.parentFragmentManager.findFragmentByTag(folder.folderPath)
            // A new fragment is added under the path tag and put on the back stack, so pressing
            // back reverses both the add and the hide; showing an existing fragment records no
            // back stack entry.
            if (videoFragment == null) {
                add(
                    R.id.fragment_container,
                    VideoLibraryFragment.newInstance(folder.folderPath, 1),
                    folder.folderPath
                ).addToBackStack(folder.folderPath)
            } else {
                show(videoFragment)
            }
            val folderFragment =
                fragment.parentFragmentManager.findFragmentByTag(FolderFragment.fragmentTag())
            folderFragment?.let {
                hide(it)
            }
        }.commit()
    }
}
