package adapter

import androidx.fragment.app.Fragment
import app.library.ui.PlaylistListFragment
import app.player.R
import app.ui.musiclist.FolderFragment
import app.ui.musiclist.GridFragment
import app.ui.musiclist.MusicListFragment
import app.ui.musiclist.TracksFragment
import detail.DetailNavigator

/**
 * The library's tabs: songs, recently added, playlists, albums, artists and folders. The album, artist and folder pages open
 * their items through the navigator that the host sets on them.
 */
class LibraryPagerAdapter(fragment: Fragment, @Suppress("UNUSED_PARAMETER") navigator: DetailNavigator) :
    androidx.viewpager2.adapter.FragmentStateAdapter(fragment) {
    private val albums = GridFragment.newInstance("album")
    private val artists = GridFragment.newInstance("artist")
    private val folders = FolderFragment()

    fun albumPage(): GridFragment = albums
    fun artistPage(): GridFragment = artists
    fun folderPage(): FolderFragment = folders

    override fun getItemCount(): Int = TAB_TITLES.size

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> MusicListFragment()
        1 -> TracksFragment()
        2 -> PlaylistListFragment()
        3 -> albums
        4 -> artists
        else -> folders
    }

    companion object {
        @JvmField
        val TAB_TITLES = intArrayOf(R.string.tab_songs, R.string.tab_recently_added, R.string.tab_playlists, R.string.tab_albums, R.string.tab_artists, R.string.tab_folders)
    }
}
