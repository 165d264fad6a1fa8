/*
 * The Builder starts from an empty list and index 0, so building with nothing set gives no
 * folders; setFolders stores the given list itself.
 */
package launcher

import app.entity.Video

/** What opening a folder's page needs: the folders (one video of each) and which of them to open. */
class FolderIntentBuilder private constructor(val folders: List<Video>, val index: Int) {
    class Builder {
        private var folders: List<Video> = emptyList()
        private var index = 0

        fun setFolders(folders: MutableList<Video>) = apply { this.folders = folders }

        fun setIndex(index: Int) = apply { this.index = index }

        fun build() = FolderIntentBuilder(folders, index)
    }
}
