/*
 * A single shared object. It holds the folder that the last action was about, opens a folder's
 * page from a FolderIntentBuilder, and hands the encrypt step to AdManager.
 */
package com.fenvaro.videolibrary.ui.folder

import android.app.Activity
import android.content.Context
import app.entity.Video
import app.player.ads.AdManager
import launcher.FolderIntentBuilder

/**
 * What the folder page does outside itself: remembers the folder that an action is about, opens
 * screens, and passes the encrypt step through the ad gate.
 */
object FolderActions {
    /** The folder (one of its videos) that the last open or encrypt was about. */
    var currentFolder: Video? = null
        /**
         * Written only through setCurrentFolder, and it is never cleared here. It keeps the last
         * folder until the next set, and that is what EncryptActivity reads.
         */
        private set

    fun setCurrentFolder(context: Context, folder: Video) {
        currentFolder = folder
    }

    /** Opens the page of the folder that [request] points at. */
    fun launch(context: Context, request: FolderIntentBuilder) {
        // request.index must lie within request.folders, or the lookup throws.
        val folder = request.folders[request.index]
        FolderDetailsListActivity.start(context, folder.folderPath, folder.folderName)
    }

    fun confirmEncrypt(activity: Activity, action: () -> Unit) {
        // The action is passed on to AdManager.finishWithCallback, which decides when it runs.
        AdManager.finishWithCallback(activity) { action() }
    }
}
