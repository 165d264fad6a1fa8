package adapter

import androidx.fragment.app.Fragment
import app.player.R
import app.ui.musiclist.FolderFragment
import app.ui.musiclist.GridFragment
import app.ui.musiclist.MusicListFragment
import detail.DetailNavigator

/**
 * The library's tabs: songs, albums, artists and folders. The album, artist and folder pages open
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
        1 -> albums
        2 -> artists
        else -> folders
    }

    companion object {
        @JvmField
        val TAB_TITLES = intArrayOf(R.string.tab_songs, R.string.tab_albums, R.string.tab_artists, R.string.tab_folders)
    }
}
