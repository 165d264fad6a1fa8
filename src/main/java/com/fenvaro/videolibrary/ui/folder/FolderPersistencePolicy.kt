/*
 * Selection rule for the folder list that allows multiple selection but rejects the positions -1
 * and Int.MAX_VALUE and the two placeholder keys.
 */
package com.fenvaro.videolibrary.ui.folder

import selection.ItemSelection

class FolderPersistencePolicy : ItemSelection.Predicate<String>() {
    override fun allowsMultiple(): Boolean {
        return true
    }

    override fun canSelectAt(position: Int, selected: Boolean): Boolean {
        return position != -1 && position != Int.MAX_VALUE
    }

    // The empty-folder and ad placeholder entries are never selectable.
    override fun canSelectKey(key: String, selected: Boolean): Boolean {
        return key != "video_empty_path" && key != "video_ad_folder_path"
    }
}
