/*
 * Picks a folder path, either the path of FolderActions.currentFolder or an empty string, and
 * shows VideoLibraryFragment for it inside the activity's content view.
 */
package com.fenvaro.videolibrary.ui.encrypted

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.videolibrary.VideoLibraryFragment
import com.fenvaro.videolibrary.R
import com.fenvaro.videolibrary.ui.folder.FolderActions

/**
 * The private vault's screen. Started from a folder's menu it moves the current folder of
 * FolderActions into the vault; started from the vault's own list it only shows it.
 */
class EncryptActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.vault_title)
        // The fragment is added only on a fresh start; after recreation the restored one is kept.
        if (savedInstanceState == null) {
            // EXTRA_FOLDER defaults to true, so an intent without it also takes the current
            // folder. When the flag is false or no folder was set, the fragment gets "". For
            // example, start(ctx, 3, false) shows the vault with an empty path.
            val folder = if (intent.getBooleanExtra(EXTRA_FOLDER, true)) FolderActions.currentFolder?.folderPath else null
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, VideoLibraryFragment.newInstance(folder ?: ""))
                .commit()
        }
    }

    companion object {
        const val EXTRA_POSITION = "position"
        const val EXTRA_FOLDER = "folder"

        /** [position]: the folder's or video's row; [folder]: whether the current folder moves in. */
        fun start(context: Context, position: Int, folder: Boolean = true) {
            context.startActivity(
                Intent(context, EncryptActivity::class.java)
                    .putExtra(EXTRA_POSITION, position)
                    .putExtra(EXTRA_FOLDER, folder)
            )
        }
    }
}
