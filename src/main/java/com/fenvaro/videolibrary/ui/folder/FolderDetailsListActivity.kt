/*
 * Shows one folder's videos: the title comes from the name extra, and VideoLibraryFragment is
 * given the path extra, or "" when it is missing, together with 1.
 */
package com.fenvaro.videolibrary.ui.folder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenvaro.videolibrary.ui.toggle.VideoLibraryFragment

/** A folder's page: its videos, under the folder's name. */
class FolderDetailsListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing name extra leaves a null title.
        title = intent.getStringExtra(EXTRA_NAME)
        if (savedInstanceState == null) {
            // Added only on a fresh start; after recreation the restored fragment is reused.
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, VideoLibraryFragment.newInstance(intent.getStringExtra(EXTRA_PATH) ?: "", 1))
                .commit()
        }
    }

    companion object {
        private const val EXTRA_PATH = "folder_path"
        private const val EXTRA_NAME = "folder_name"

        fun start(context: Context, folderPath: String, folderName: String) {
            context.startActivity(
                Intent(context, FolderDetailsListActivity::class.java)
                    .putExtra(EXTRA_PATH, folderPath)
                    .putExtra(EXTRA_NAME, folderName)
            )
        }
    }
}
