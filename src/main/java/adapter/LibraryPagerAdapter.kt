/*
 * Supplies the library's ViewPager2 pages. The artist, album, genre and folder pages are built
 * once, when the adapter is made, and are given the navigator before any page is shown.
 * createFragment returns those same objects for their tabs, so the page getters and the pager
 * always share one instance. The songs, recently added and playlist pages are built fresh on each
 * call. The page count and the position order follow TAB_TITLES.
 */
package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.library.ui.PlaylistListFragment
import app.player.R
import app.ui.musiclist.FolderFragment
import app.ui.musiclist.GridFragment
import app.ui.musiclist.MusicListFragment
import app.ui.musiclist.TracksFragment
import detail.DetailNavigator

/**
 * The library's tabs, in the order the library screen saves them by: recently added, songs, artists,
 * albums, genres, folders and playlists. The album, artist, genre and folder pages open their items
 * through the navigator.
 */
class LibraryPagerAdapter(val fragmentManager: FragmentManager, lifecycle: Lifecycle, navigator: DetailNavigator) :
    androidx.viewpager2.adapter.FragmentStateAdapter(fragmentManager, lifecycle) {
    /**
     * Pages hosted in a fragment use its child fragment manager and its lifecycle.
     */
    constructor(fragment: Fragment, navigator: DetailNavigator) : this(fragment.childFragmentManager, fragment.lifecycle, navigator)

    /** For the library screen, whose MyViewPager shows these pages: an activity that opens the details. */
    constructor(fragmentManager: FragmentManager, host: DetailNavigator) : this(fragmentManager, (host as LifecycleOwner).lifecycle, host)

    @JvmField
    val titles = TAB_TITLES
    /**
     * Built eagerly so that albumPage, artistPage and folderPage can return the same instance the
     * pager shows.
     */
    private val albums = GridFragment.newInstance("album")
    private val artists = GridFragment.newInstance("artist")
    private val genres = GridFragment.newInstance("genre")
    private val folders = FolderFragment()

    /**
     * Runs right after the page fields are set, so every shared page has the navigator before it
     * is shown.
     */
    init {
        albums.setDetailNavigator(navigator)
        artists.setDetailNavigator(navigator)
        genres.setDetailNavigator(navigator)
        folders.setDetailNavigator(navigator)
    }

    fun albumPage(): GridFragment = albums
    fun artistPage(): GridFragment = artists
    fun folderPage(): FolderFragment = folders

    /**
     * Seven tabs, so the pager asks for positions 0 to 6.
     */
    override fun getItemCount(): Int = TAB_TITLES.size

    /**
     * The branches must match the order of TAB_TITLES. Position 6, and any position past 5,
     * becomes a new playlist list.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> TracksFragment()
        1 -> MusicListFragment()
        2 -> artists
        3 -> albums
        4 -> genres
        5 -> folders
        else -> PlaylistListFragment()
    }

    companion object {
        @JvmField
        val TAB_TITLES = intArrayOf(R.string.tab_recently_added, R.string.tab_songs, R.string.tab_artists, R.string.tab_albums, R.string.tab_genres, R.string.tab_folders, R.string.tab_playlists)
    }
}
