/*
 * Builds the folder grid from the song library: songs without a path are dropped, each remaining
 * song counts toward its parent directory, and each distinct directory becomes one Folder, sorted
 * by path.
 */
package app.ui.musiclist

import android.content.Context
import app.image.MusicProvider
import model.Folder
import java.io.File

/** The folders that hold the library's songs; a tap opens the folder's songs. */
class FolderFragment : GridFragment() {
    override val category: String get() = "folder"

    /**
     * For example, /m/a/1.mp3, /m/a/2.mp3 and /m/b/3.mp3 give folder a with 2 songs and folder b
     * with 1.
     */
    override fun loadItems(context: Context) {
        store.folders = MusicProvider.getAllSongs(context).mapNotNull { it.path?.let { p -> File(p).parent } }
            .groupingBy { it }.eachCount().map { (path, count) ->
                Folder().apply { this.path = path; name = File(path).name; songCount = count }
            }.sortedBy { it.path }
    }

    override fun open(position: Int) {
        val folder = store.folders.getOrNull(position) ?: return
        // The folder page is chosen by path, so the id is passed as 0.
        navigator?.showDetailFragment("folder_music", 0, folder.path ?: "", folder.name ?: "", true)
    }
}
