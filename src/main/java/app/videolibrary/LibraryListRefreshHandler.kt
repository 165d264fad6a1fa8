/*
 * A refresh callback that ignores the list passed in and shows the fragment the list it re-reads
 * from the library view model.
 */
package app.videolibrary

import app.entity.Video

internal class LibraryListRefreshHandler(private val fragment: VideoLibraryFragment) : (List<Video>) -> Unit {
    override fun invoke(list: List<Video>) {
        onItemsRefreshed(list)
    }

    /** Called with the loaded video list. */
    fun onItemsRefreshed(list: List<Video>) {
        fragment.showVideoList(fragment.videoLibraryViewModel.getVideoList())
    }
}
