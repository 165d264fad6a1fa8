/*
 * Shows one library category in a grid backed by a RecentSongStore: albums by default, artists or
 * genres when the "category" argument names them, or a subclass's own category. onCreateView
 * builds the adapter over the store. load then fills the store's list for that category on the IO
 * dispatcher through loadItems and refreshes the adapter on the main thread. A tap goes to open,
 * which looks the item up in the same list and asks the DetailNavigator for its song page.
 */
package app.ui.musiclist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.image.MusicProvider
import app.player.R
import app.ui.adapter.LibraryGridAdapter
import data.RecentSongStore
import detail.DetailNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The albums, the artists or the genres of the library as a grid; a tap opens the item's songs. */
open class GridFragment : BaseFragment() {
    /**
     * Stays null until setDetailNavigator is called; until then, taps do nothing.
     */
    protected var navigator: DetailNavigator? = null
    protected val store = RecentSongStore()
    protected var adapter: LibraryGridAdapter? = null
    /**
     * Falls back to album when there are no arguments or no category key.
     */
    protected open val category: String get() = arguments?.getString(ARG_CATEGORY) ?: "album"

    fun setDetailNavigator(navigator: DetailNavigator) {
        this.navigator = navigator
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.recycler_frame, container, false)
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter reads the same store that loadItems fills, so after loading a plain
        // notifyDataSetChanged shows the new items.
        adapter = LibraryGridAdapter(requireActivity(), store, category, true, false).also { list.adapter = it }
        adapter?.setListener(object : LibraryGridAdapter.OnGridItemListener {
            override fun onItemClick(position: Int) = open(position)
            override fun onItemMenuClick(view: View, position: Int) {}
            override fun onItemLongClick(position: Int) {}
            override fun onActionClick() {}
        })
        load()
        return view
    }

    private fun load() {
        // The application context is taken on the main thread before the IO work starts, because
        // requireContext throws once the fragment is detached.
        val context = requireContext().applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            loadItems(context)
            withContext(Dispatchers.Main) { adapter?.notifyDataSetChanged() }
        }
    }

    /** Fills the store's list of the category; runs off the main thread. */
    protected open fun loadItems(context: android.content.Context) {
        when (category) {
            "artist" -> store.artists = MusicProvider.getAllSongs(context).groupBy { it.artistId }.keys.map { MusicProvider.getArtistById(context, it) }.sortedBy { it.name }
            "genre" -> store.genres = MusicProvider.getAllGenres(context)
            else -> store.albums = MusicProvider.getAllAlbums(context)
        }
    }

    /**
     * Each branch reads the list that loadItems filled for that category, and a position past its
     * end returns without navigating. Albums pass their title as the page name.
     */
    protected open fun open(position: Int) {
        if (category == "artist") {
            val artist = store.artists.getOrNull(position) ?: return
            navigator?.showDetailFragment("artist_music", artist.id, "", artist.name ?: "", true)
        } else if (category == "genre") {
            val genre = store.genres.getOrNull(position) ?: return
            navigator?.showDetailFragment("genre_music", genre.id, "", genre.name ?: "", true)
        } else {
            val album = store.albums.getOrNull(position) ?: return
            navigator?.showDetailFragment("album_music", album.id, "", album.title ?: "", true)
        }
    }

    companion object {
        private const val ARG_CATEGORY = "category"

        @JvmStatic
        fun newInstance(category: String) = GridFragment().apply { arguments = Bundle().apply { putString(ARG_CATEGORY, category) } }
    }
}
