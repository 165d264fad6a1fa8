/*
 * Shows either every song on the device or the play history as a track list or a two-column grid.
 * The play history is used when the parent fragment is a LibraryDetailFragment, and the layout
 * mode is read on an IO coroutine. loadSongs is the central refresh: it queries MusicRepository
 * off the main thread, then on the main thread refills the shared songs list, builds a new adapter
 * and marks the current song held by MusicApplication. Reloads come from playlist broadcasts, from
 * the more-options dialog closing and from a delayed handler message after an activity result,
 * while play-state callbacks toggle the highlight. Tapping an item replaces the application
 * playlist with songs and hands off to syncPlayback, which broadcasts play actions and may open
 * the player screen. setupList registers the receiver and the notifier listener, and onDestroy
 * releases them.
 */
package app.ui.musiclist

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.library.detail.LibraryDetailFragment
import app.ui.adapter.LibraryGridAdapter
import app.ui.adapter.TrackListAdapter
import app.music.IntentHelper
import app.music.LayoutMode
import app.music.MusicRepository
import app.music.CutterLauncher
import app.music.PlaylistActions
import app.music.ScreenUtils
import app.player.MusicApplication
import app.player.R
import model.Song
import app.image.MusicProvider
import prefs.PreferenceStore
import data.RecentSongStore
import playstate.PlayStateNotifier
import app.callback.ResultCallback
import com.fenvaro.musiclib.service.MusicService
import com.fenvaro.musiclib.view.recycler.views.RecyclerViewBugLayoutManager
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.dialog.MoreDialog

class MusicListFragment : BaseFragment(), PlayStateNotifier.Listener {

    /**
     * Backing list for TrackListAdapter and the list passed to replacePlaylist; the synchronized
     * wrapper locks single calls only, so the clear and addAll in loadSongs are two separate
     * locked steps.
     */
    private val songs: MutableList<Song> =
        Collections.synchronizedList(ArrayList())

    /**
     * Position the more dialog was last opened for; it stays -1 until then, and playSong ignores
     * negative positions, so a list-changed broadcast before any dialog changes nothing.
     */
    private var selectedIndex: Int = -1

    /**
     * Set together with selectedIndex when a more dialog opens.
     */
    private var selectedSong: Song? = null

    private var suppressRefresh = false

    /**
     * Data for the grid adapter; loadSongs replaces its recent list with each query result, but
     * only when getRecent() is non-null.
     */
    private val recentSongs: RecentSongStore = RecentSongStore()

    private var songAdapter: TrackListAdapter? = null

    private var recentAdapter: LibraryGridAdapter? = null

    private var recyclerView: RecyclerView? = null

    private var progressBar: ProgressBar? = null

    private var rootView: View? = null

    private var settings: MusicApplication? = null

    private var musicService: MusicService? = null

    private var uiHandler: UiHandler? = null

    private var playbackReceiver: PlaybackReceiver? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is cached and reused when the view is created again, yet initViews and
        // setupList still run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_music_list, container, false)
        }
        initViews()
        setupList()
        return rootView
    }

    private fun initViews() {
        recyclerView = rootView?.findViewById(R.id.recyclerView)
        progressBar = rootView?.findViewById<View>(R.id.progressBar) as ProgressBar
        // The spinner takes the application's accent color; loadSongs applies the same tint again
        // when it hides the spinner.
        val colorStateList =
            ColorStateList.valueOf(MusicApplication.getInstance().getAccentColor())
        progressBar?.indeterminateTintList = colorStateList
        progressBar?.indeterminateTintMode = PorterDuff.Mode.SRC_ATOP
    }

    private fun setupList() {
        // Without an attached activity nothing is registered and no list is built.
        if (activity == null) {
            return
        }

        settings = MusicApplication.getInstance()
        musicService = MusicService.getInstance()
        // A new handler is made on each setup; it holds the fragment only weakly.
        uiHandler = UiHandler(this)

        registerPlaybackReceiver()
        PlayStateNotifier.getInstance().register(this)

        // The layout mode is read on IO, then a layout manager and adapter over the still-empty
        // data are installed on the main thread before loadSongs starts the real query.
        CoroutineScope(Dispatchers.IO).launch {
            val layoutMode = LayoutMode.getLayoutMode(activity)
            withContext(Dispatchers.Main) {
                // Layout mode 1002 shows the recent songs as a grid
                if (layoutMode == 1002) {
                    recyclerView?.setLayoutManager(GridLayoutManager(activity, 2))
                    recentAdapter = LibraryGridAdapter(activity, recentSongs, "recently", true, false)
                    recyclerView?.setAdapter(recentAdapter)
                    recentAdapter?.setListener(RecentItemListener())
                } else {
                    recyclerView?.setLayoutManager(RecyclerViewBugLayoutManager(activity))
                    songAdapter = TrackListAdapter(activity, songs)
                    recyclerView?.setAdapter(songAdapter)
                    songAdapter?.setListener(SongItemListener())
                }
                loadSongs()
            }
        }
    }

    private fun registerPlaybackReceiver() {
        // The view is made again by the pager; the receiver is registered once, until onDestroy.
        if (activity == null || playbackReceiver != null) {
            return
        }
        playbackReceiver = PlaybackReceiver()
        val intentFilter = IntentFilter()
        val actions = PlaylistActions.of(MusicApplication.getInstance())
        intentFilter.addAction(actions.songsChanged)
        intentFilter.addAction(actions.listChangedAction)
        intentFilter.addAction(actions.refresh)
        if (Build.VERSION.SDK_INT >= 33) {
            activity?.registerReceiver(playbackReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            activity?.registerReceiver(playbackReceiver, intentFilter)
        }
    }

    /**
     * Returns silently if the fragment is detached or setupList never stored settings, because
     * both values are captured before the coroutine starts.
     */
    private fun loadSongs() {
        val a = activity ?: return
        val s = settings ?: return
        // The songs tab lists every song; the playlists page's "Recently played" card (a detail
        // page) lists the play history.
        val played = parentFragment is LibraryDetailFragment

        // The query runs on IO; songs, which the shown adapter reads, is cleared and refilled on
        // the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val layoutMode = LayoutMode.getLayoutMode(a)
            // Both queries run on the IO dispatcher, so neither blocks the UI thread.
            val list = if (played) MusicRepository.getPlayHistory(a) else MusicRepository.getAllSongs(a)

            withContext(Dispatchers.Main) {
                // A failure while refilling is only printed; the rest of the block still runs, and
                // the grid path uses list directly rather than songs.
                try {
                    songs.clear()
                    songs.addAll(list)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (layoutMode == 1002) {
                    // The old recent list is cleared before being replaced with the new query
                    // result.
                    if (recentSongs.getRecent() != null) {
                        recentSongs.getRecent().clear()
                        recentSongs.setRecent(list)
                    }
                    // Two columns only when there is something to show: a result of 0 songs falls
                    // back to the linear layout manager.
                    recyclerView?.setLayoutManager(
                        if (list.size > 0) GridLayoutManager(a, 2) else RecyclerViewBugLayoutManager(a)
                    )
                    // Each refresh installs a brand-new adapter and listener rather than notifying
                    // the existing one.
                    recentAdapter = LibraryGridAdapter(a, recentSongs, "recently", true, false)
                    recyclerView?.setAdapter(recentAdapter)
                    recentAdapter?.setListener(RecentItemListener())
                    // The current index and song from the application highlight the playing item
                    // in the fresh adapter.
                    recentAdapter?.setSelection(s.currentIndex, s.currentSong)
                } else {
                    recyclerView?.setLayoutManager(RecyclerViewBugLayoutManager(a))
                    songAdapter = TrackListAdapter(a, songs)
                    recyclerView?.setAdapter(songAdapter)
                    songAdapter?.setListener(SongItemListener())
                    songAdapter?.setSelectedTrack(s.currentSong)
                    val ms = musicService
                    if (ms != null) {
                        // The highlight is enabled only while the service is playing; with no
                        // service instance it is left as the adapter sets it.
                        songAdapter?.setSelectionEnabled(ms.isPlaying)
                    }
                }
                // The spinner is hidden after every load; the songsChanged broadcast, a dialog
                // dismissal or an activity result are what show it.
                progressBar?.visibility = View.GONE
                val colorStateList = ColorStateList.valueOf(MusicApplication.getInstance().getAccentColor())
                progressBar?.indeterminateTintList = colorStateList
                progressBar?.indeterminateTintMode = PorterDuff.Mode.SRC_ATOP
            }
        }
    }

    /**
     * When the page becomes visible, only the selection is re-marked and nothing is reloaded;
     * before setupList has stored settings it does nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            val a = activity ?: return
            val s = settings ?: return
            CoroutineScope(Dispatchers.IO).launch {
                val layoutMode = LayoutMode.getLayoutMode(a)
                withContext(Dispatchers.Main) {
                    if (layoutMode == 1002) {
                        recentAdapter?.setSelection(s.currentIndex, s.currentSong)
                    } else {
                        songAdapter?.setSelectedTrack(s.currentSong)
                        musicService?.let { ms ->
                            songAdapter?.setSelectionEnabled(ms.isPlaying)
                        }
                    }
                }
            }
        }
    }

    inner class SongItemListener : TrackListAdapter.OnTrackItemListener {
        override fun onItemClick(position: Int) {
            val s = settings ?: return
            if (activity == null || songAdapter == null || position < 0) {
                return
            }
            suppressRefresh = true
            // wasSame compares song ids; when there is no current song, -1L is compared instead.
            val wasSame = (s.currentSong?.id ?: -1L) == songs[position].id
            // The whole visible list becomes the playlist, so the tapped position is also the
            // playlist index that syncPlayback stores as currentIndex.
            s.replacePlaylist(songs)
            songAdapter?.setSelectedPosition(position)
            syncPlayback(position, wasSame)
        }

        override fun onItemMenuClick(v: View, position: Int) {
            showMoreDialog(position)
        }

        override fun onItemLongClick(position: Int) {}
    }

    /**
     * Play-state changes arrive through PlayStateNotifier; the highlight update is dropped, not
     * retried, if the RecyclerView is computing a layout at that moment.
     */
    override fun onPlayingChanged(isPlaying: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            val rv = recyclerView
            if (rv != null && !rv.isComputingLayout()) {
                songAdapter?.setSelectionEnabled(isPlaying)
            }
        }
    }

    /**
     * MusicProvider sees every result first; only request 104 with result 101 shows the spinner
     * and queues message 1 to reload after 500 ms.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val a = activity
        if (a != null) {
            MusicProvider.handleActivityResult(a, requestCode, resultCode, data)
        }
        if (resultCode == 101 && requestCode == 104) {
            progressBar?.visibility = View.VISIBLE
            uiHandler?.sendEmptyMessageDelayed(1, 500L)
        }
    }

    /**
     * Unregistering errors are printed and do not stop the rest of the cleanup; clearing the
     * handler's messages keeps a queued delayed reload from running after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            val pr = playbackReceiver
            if (pr != null) {
                activity?.unregisterReceiver(pr)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        uiHandler?.removeCallbacksAndMessages(null)
        PlayStateNotifier.getInstance().unregister(this)
    }

    /**
     * The weak reference keeps a queued message from holding the fragment alive, and a message is
     * skipped once the fragment is collected; only what == 1 triggers a reload.
     */
    private class UiHandler(fragment: MusicListFragment) : Handler(Looper.getMainLooper()) {
        private val fragmentRef: WeakReference<MusicListFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val f = fragmentRef.get()
            if (msg.what == 1 && f != null) {
                f.loadSongs()
            }
        }
    }

    /**
     * songsChanged shows the spinner and reloads, refresh reloads without the spinner, and
     * listChangedAction re-marks the position stored by showMoreDialog.
     */
    private inner class PlaybackReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val actions = PlaylistActions.of(MusicApplication.getInstance())
            when {
                action == actions.songsChanged -> {
                    progressBar?.visibility = View.VISIBLE
                    loadSongs()
                }
                action == actions.refresh -> {
                    loadSongs()
                }
                action == actions.listChangedAction -> {
                    playSong(selectedIndex)
                }
            }
        }
    }

    /**
     * Grid positions index both songs and recentSongs.getRecent(); loadSongs fills both from the
     * same query result.
     */
    inner class RecentItemListener : LibraryGridAdapter.OnGridItemListener {
        override fun onItemClick(position: Int) {
            val s = settings ?: return
            if (activity == null || recentAdapter == null || position < 0) {
                return
            }
            val wasSame = (s.currentSong?.id ?: -1L) == songs[position].id
            s.replacePlaylist(songs)
            recentAdapter?.setSelection(position, recentSongs.getRecent()[position])
            syncPlayback(position, wasSame)
        }

        override fun onItemLongClick(position: Int) {}

        override fun onActionClick() {}

        override fun onItemMenuClick(v: View, position: Int) {
            showMoreDialog(position)
        }
    }

    /**
     * The dialog's close always reloads the list with the spinner shown, whatever action was
     * taken.
     */
    inner class MoreDialogListener : MoreDialog.Listener {
        override fun onDismiss() {
            progressBar?.visibility = View.VISIBLE
            loadSongs()
        }

        override fun onMenuClick(view: View, song: Song?) {}

        override fun onDelete(song: Song?) {
            val a = activity ?: return
            // Nothing is deleted when the song or its id is null.
            MusicProvider.deleteSong(this@MusicListFragment, song?.id ?: return, 0, 0, object : ResultCallback {
                override fun onResult(success: Boolean, id: Long, path: String?, type: Int, code: Int) {
                    if (success) {
                        // A successful delete broadcasts the list-changed action, which the
                        // receiver turns into playSong(selectedIndex).
                        a.sendBroadcast(IntentHelper.newActionIntent(a, PlaylistActions.of(MusicApplication.getInstance()).listChangedAction))
                    }
                }
            })
        }

        override fun onAddToQueue(song: Song?) {
            val a = activity ?: return
            // As with delete, a missing song returns early, and a successful add broadcasts
            // listChangedAction so the selection is re-marked.
            MusicProvider.addSongToQueue(this@MusicListFragment, song?.id ?: return, 0, song?.path, object : ResultCallback {
                override fun onResult(success: Boolean, id: Long, path: String?, type: Int, code: Int) {
                    if (success) {
                        a.sendBroadcast(IntentHelper.newActionIntent(a, PlaylistActions.of(MusicApplication.getInstance()).listChangedAction))
                    }
                }
            })
        }

        override fun onCut(song: Song?) {
            val a = activity ?: return
            // The cutter is started only when the dialog supplies a song.
            CutterLauncher.launchCutter(a, song ?: return)
        }
    }

    /**
     * At most one dialog is shown at a time through its tag; a tap while one is already open is
     * ignored and selectedIndex keeps its earlier value.
     */
    private fun showMoreDialog(position: Int) {
        if (position < 0 || songs.size == 0) {
            return
        }
        val existing = childFragmentManager.findFragmentByTag("AbstractMoreDialog") as MoreDialog?
        if (existing == null) {
            val dialog = MoreDialog()
            val ft = childFragmentManager.beginTransaction()
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            dialog.show(ft, "AbstractMoreDialog")
            dialog.setListener(MoreDialogListener())
            dialog.setSong(songs[position])
            selectedSong = songs[position]
            selectedIndex = position
        }
    }

    /**
     * Only re-marks the selection in whichever adapter the layout mode selects; no playback
     * broadcast is sent from here.
     */
    private fun playSong(position: Int) {
        if (position < 0) {
            return
        }
        val a = activity
        if (a != null) {
            val s = settings
            if (s == null) {
                return
            }
            CoroutineScope(Dispatchers.IO).launch {
                val layoutMode = LayoutMode.getLayoutMode(a)
                withContext(Dispatchers.Main) {
                    if (layoutMode == 1002) {
                        recentAdapter?.setSelection(position, s.currentSong)
                    } else {
                        songAdapter?.setSelectedPosition(position)
                        songAdapter?.setSelectedTrack(s.currentSong)
                    }
                }
            }
        }
    }

    /**
     * Runs on IO and stops quietly if the activity is gone, finishing or destroyed, or if no
     * service instance exists. For example, with autoPlay on and the tapped song already playing,
     * only autoPlayAction is sent and the player screen opens.
     */
    private fun syncPlayback(position: Int, wasSame: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            val a = activity ?: return@launch
            if (a.isFinishing || a.isDestroyed) {
                return@launch
            }
            val s = settings ?: return@launch
            if (MusicService.getInstance() != null) {
                val isPlaying = MusicService.getInstance().isPlaying
                // Re-selecting the song that is already playing does not restart it
                val skipAutoPlay = wasSame && isPlaying
                // currentIndex is set before the play broadcast so the service plays the new
                // position.
                s.currentIndex = position
                // With "key_auto_to_play" unset, false is used: the song plays and the player
                // screen is not opened.
                val autoPlay = PreferenceStore.get(a, "key_auto_to_play", false) as Boolean
                // Outcomes: autoPlay off sends play only. autoPlay on with a different or paused
                // song sends play then auto-play. autoPlay on with the same song already playing
                // sends auto-play only, so it does not restart.
                if (!autoPlay || !skipAutoPlay) {
                    a.sendBroadcast(IntentHelper.newActionIntent(a, PlaylistActions.of(MusicApplication.getInstance()).playAction))
                }
                if (autoPlay) {
                    a.sendBroadcast(IntentHelper.newActionIntent(a, PlaylistActions.of(MusicApplication.getInstance()).autoPlayAction))
                    withContext(Dispatchers.Main) {
                        // The player activity opens on its first tab; tablets fade it in, and
                        // phones slide it in from the bottom.
                        val intent = IntentHelper.newIntent(a, MusicApplication.getInstance().getActivityClass())
                        intent.putExtra("tab_position", 0)
                        a.startActivity(intent)
                        if (ScreenUtils.isTablet(a)) {
                            a.overridePendingTransition(R.anim.fenvaro_player_fragment_fade_in, 0)
                        } else {
                            a.overridePendingTransition(R.anim.bottom_translate_in, R.anim.bottom_translate_out)
                        }
                    }
                }
            }
        }
    }
}
