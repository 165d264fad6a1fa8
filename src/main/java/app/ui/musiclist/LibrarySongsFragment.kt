/*
 * Shows the songs of one library selection and plays them on tap. onCreateView sets the title and
 * then loads the songs on the IO dispatcher through loadSongs, chosen by the "musicType" argument.
 * On the main thread it copies them into the songs list and builds the adapter over that list.
 * play hands the list to the application's playlist, sets the index and sends the play broadcast.
 * Closing runs the base closeDetail and then the dismiss listener.
 */
package app.ui.musiclist

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.MusicProvider
import app.music.IntentHelper
import app.music.MusicRepository
import app.music.PlaylistActions
import app.player.MusicApplication
import app.player.R
import app.ui.adapter.TrackListAdapter
import com.fenvaro.musiclib.view.recycler.views.RecyclerViewBugLayoutManager
import detail.DetailNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Song
import java.io.File

/**
 * The songs of one album, artist, genre, folder or playlist, over the library: the arguments name which
 * ("musicType", "libraryPlayId", "libraryFolderPath", "libraryName"). A tap plays the list from
 * that song; Back closes the page.
 */
class LibrarySongsFragment : BaseFragment() {
    private var onDismiss: (() -> Unit)? = null
    private var adapter: TrackListAdapter? = null
    private val songs = ArrayList<Song>()

    fun setOnDismiss(listener: () -> Unit) {
        onDismiss = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.library_songs, container, false)
        // A clickable root takes the taps that land on empty parts of the page.
        view.isClickable = true
        view.findViewById<TextView>(R.id.title).text = arguments?.getString("libraryName")
        view.findViewById<View>(R.id.back).setOnClickListener { closeDetail() }
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = RecyclerViewBugLayoutManager(activity)
        val context = requireContext().applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            val loaded = loadSongs(context)
            withContext(Dispatchers.Main) {
                // If the fragment has left its activity while loading, the loaded songs are
                // dropped.
                val activity = activity ?: return@withContext
                songs.clear()
                songs.addAll(loaded)
                adapter = TrackListAdapter(activity, songs).also { list.adapter = it }
                // Marks the song now playing, if there is one, in the new list.
                adapter?.setSelectedTrack(MusicApplication.getInstance().currentSong)
                adapter?.setListener(object : TrackListAdapter.OnTrackItemListener {
                    override fun onItemClick(position: Int) = play(position)
                    override fun onItemMenuClick(view: View, position: Int) {}
                    override fun onItemLongClick(position: Int) {}
                })
            }
        }
        return view
    }

    private fun loadSongs(context: Context): List<Song> {
        // The ?: 0 covers only null arguments; Bundle.getLong already returns 0 for a missing key.
        val id = arguments?.getLong("libraryPlayId") ?: 0
        // The page type picks the query; any other or missing type lists every song.
        return when (arguments?.getString("musicType")) {
            "album_music" -> MusicRepository.getSongsByAlbum(context, id)
            "artist_music" -> MusicRepository.getSongsByArtist(context, id)
            "genre_music" -> MusicProvider.getSongsByGenre(context, id)
            "folder_music" -> {
                val folder = arguments?.getString("libraryFolderPath") ?: ""
                // Keeps only songs whose direct parent is the folder: for /m/a it keeps /m/a/1.mp3
                // but drops /m/a/x/2.mp3.
                MusicRepository.getSongsByPath(context, folder).filter { File(it.path ?: "").parent == folder }
            }
            "favorite_music" -> MusicRepository.getFavoriteSongs(context)
            "playlist_music" -> MusicRepository.getPlaylistSongs(context, id)
            "playlist_recently_added_music" -> MusicRepository.getRecentlyAdded(context)
            else -> MusicRepository.getAllSongs(context)
        }
    }

    private fun play(position: Int) {
        val activity = activity ?: return
        // Ignores a position outside the list the adapter shows.
        if (position !in songs.indices) return
        val app = MusicApplication.getInstance()
        // The whole shown list becomes the queue and position indexes into it, so playback starts
        // at the tapped song; the queue must be set before the index.
        app.replacePlaylist(songs)
        app.currentIndex = position
        adapter?.setSelectedPosition(position)
        // Playback starts only from this broadcast, once the queue and the index are in place.
        activity.sendBroadcast(IntentHelper.newActionIntent(activity, PlaylistActions.of(activity).playAction))
    }

    override fun closeDetail() {
        super.closeDetail()
        // The listener set through setOnDismiss runs after the base close.
        onDismiss?.invoke()
    }
}
