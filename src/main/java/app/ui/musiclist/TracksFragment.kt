/*
 * Shows the songs returned by MusicRepository.getRecentlyAdded as a linear list (TrackListAdapter)
 * or a two-column grid (LibraryGridAdapter), chosen by LayoutMode.getLayoutMode, and keeps the
 * highlighted item in step with playback. onCreateView binds the views and then calls
 * initFragment, which registers for PlayStateNotifier callbacks and playlist broadcasts, builds an
 * adapter and starts loadTracks. loadTracks reads songs on Dispatchers.IO, then on the main thread
 * refills the shared tracks list, rebuilds the adapter and hides the progress bar. Broadcasts,
 * dialog callbacks and a delayed RefreshHandler message all lead back into loadTracks. Item clicks
 * replace the application playlist with tracks and call playAt, which sends play or resume
 * broadcasts.
 */
package app.ui.musiclist

import app.callback.ResultCallback
import prefs.PreferenceStore
import data.OperatingData
import data.RecentSongStore
import model.Song
import playstate.PlayStateNotifier
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.MusicProvider
import app.player.AttrIds
import app.player.DrawableIds
import app.player.MusicApplication
import app.player.ViewIds
import app.player.LayoutIds
import app.player.ads.AdManager
import app.res.StringIds
import app.music.CutterLauncher
import app.music.IntentHelper
import app.music.LayoutMode
import app.music.AdSlots
import app.music.MusicRepository
import app.music.PlaylistActions
import app.music.ScreenUtils
import app.music.TextFormatter
import app.ui.adapter.LibraryGridAdapter
import app.ui.adapter.TrackListAdapter
import letter.BaseLetterView
import app.dialog.MoreDialog
import com.fenvaro.musiclib.fragment.ui.view.LetterView
import com.fenvaro.musiclib.service.MusicService
import com.fenvaro.musiclib.view.dialog.MusicOperatingDialog
import com.fenvaro.musiclib.view.recycler.views.RecyclerViewBugLayoutManager
import app.sort.SortDialog
import logging.AppLog
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View.OnClickListener serves the four header views wired in bindViews; the PlayStateNotifier
 * listener is registered in initFragment and unregistered in onDestroy.
 */
class TracksFragment : BaseFragment(), View.OnClickListener, PlayStateNotifier.Listener {
    private val logTag = "TracksFragment"
    private var app: MusicApplication? = null
    private var musicService: MusicService? = null
    /**
     * The same list object is handed to TrackListAdapter, the letter view, replacePlaylist and the
     * operating dialog, and loadTracks clears and refills it in place rather than replacing it.
     */
    private val tracks = Collections.synchronizedList(mutableListOf<Song>())
    /**
     * Data source for the grid adapter; loadTracks clears it and sets the new song list on every
     * grid-mode load.
     */
    private val recentSongStore = RecentSongStore()
    /**
     * Both helpers are created together in initFragment and hold the fragment weakly; until then
     * they are null and the scroll listener and onActivityResult skip their work.
     */
    private var refreshHandler: RefreshHandler? = null
    private var hideRunnable: HideRunnable? = null
    private var recyclerView: RecyclerView? = null
    private var trackAdapter: TrackListAdapter? = null
    private var gridAdapter: LibraryGridAdapter? = null
    private var letterView: LetterView? = null
    private var playAllView: View? = null
    private var countText: TextView? = null
    private var group: Group? = null
    private var locateButton: ImageView? = null
    private var rootView: View? = null
    private var progressBar: ProgressBar? = null
    private var addButton: ImageView? = null
    private var sortButton: ImageView? = null
    /**
     * -1 means no row; showMoreDialog sets it to the row whose menu was opened, and it is reused
     * by the scroll broadcast and to restore scroll after an adapter rebuild, but only while it is
     * below tracks.size.
     */
    private var clickPosition = -1

    /**
     * Maps each of the five registered PlaylistActions to a reaction: the tracks-changed and
     * list-changed actions show the spinner and reload, play-position highlights
     * application.currentIndex, the scroll action highlights clickPosition, and the reload action
     * clears the selection by passing -1.
     */
    private val playbackReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val actions = PlaylistActions.of(MusicApplication.getInstance())
            if (action == actions.tracksChangedAction()) {
                progressBar?.visibility = View.VISIBLE
                loadTracks()
            } else if (action == actions.playPositionAction()) {
                app?.let { scrollToPosition(it.currentIndex) }
            } else if (action == actions.scrollAction()) {
                scrollToPosition(clickPosition)
            } else if (action == actions.listChangedAction()) {
                progressBar?.visibility = View.VISIBLE
                loadTracks()
            } else if (action == actions.reloadAction()) {
                // The layout mode is read off the main thread and the adapters are only touched
                // after switching back to Main.
                CoroutineScope(Dispatchers.IO).launch {
                    val loadMode = LayoutMode.getLayoutMode(activity)
                    withContext(Dispatchers.Main) {
                        // 1002: grid mode
                        if (loadMode == 1002) {
                            app?.let { gridAdapter?.setSelection(-1, it.currentSong) }
                        } else {
                            trackAdapter?.setSelectedPosition(-1)
                        }
                    }
                }
            }
        }
    }

    /**
     * When the fragment becomes visible, re-syncs the highlight with the application's current
     * song and, in list mode, the selection's enabled state with the service's isPlaying. Nothing
     * happens if app is still null, i.e. before initFragment ran.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            CoroutineScope(Dispatchers.IO).launch {
                val a = activity ?: return@launch
                val application = app ?: return@launch
                val loadMode = LayoutMode.getLayoutMode(a)
                withContext(Dispatchers.Main) {
                    // 1002: grid mode
                    if (loadMode == 1002) {
                        gridAdapter?.setSelection(application.currentIndex, application.currentSong)
                    } else {
                        trackAdapter?.setSelectedTrack(application.currentSong)
                        if (musicService != null) {
                            trackAdapter?.setSelectionEnabled(musicService!!.isPlaying)
                        }
                    }
                    // hasMenu is consumed here: it is reset before reloading, so the next
                    // visibility change reloads again only if something sets it back to true.
                    if (application.hasMenu) {
                        application.hasMenu = false
                        loadTracks()
                    }
                }
            }
        }
    }

    /**
     * Must run after bindViews, because everything below works through the bound view fields.
     * Without an activity it returns before app is set, and most later methods then return early
     * on the null app.
     */
    private fun initFragment() {
        if (activity == null) return

        app = MusicApplication.getInstance()
        musicService = MusicService.getInstance()
        refreshHandler = RefreshHandler(this)
        hideRunnable = HideRunnable(this)

        PlayStateNotifier.getInstance().register(this)
        registerPlaybackReceiver()

        CoroutineScope(Dispatchers.IO).launch {
            val loadMode = LayoutMode.getLayoutMode(activity)
            withContext(Dispatchers.Main) {
                // Here any mode other than 1001 builds the grid, whereas the receiver,
                // setUserVisibleHint and scrollToPosition test for 1002 to choose the grid.
                recyclerView?.setHasFixedSize(true)

                // 1001: list mode
                if (loadMode == 1001) {
                    setupRecyclerView()
                } else {
                    recyclerView?.setLayoutManager(GridLayoutManager(activity, 2))
                    // This first grid adapter has no item listener; loadTracks replaces it with
                    // one that uses TrackItemListener, so grid clicks are handled only after a
                    // load finishes.
                    gridAdapter = LibraryGridAdapter(
                        activity, recentSongStore, "track", true, false
                    )
                    recyclerView?.setAdapter(gridAdapter)
                }

                progressBar?.visibility = View.VISIBLE

                // Dragging shows the locate button when there are songs; going idle schedules
                // HideRunnable 2000 ms later. Pending hides are removed first, so if the user
                // drags again 1 s after stopping, the button stays visible and a fresh 2 s delay
                // starts at the next idle.
                recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        letterView?.handleScrollState(newState)
                        val handler = refreshHandler
                        val hider = hideRunnable
                        if (hider == null) return
                        when (newState) {
                            RecyclerView.SCROLL_STATE_DRAGGING -> {
                                handler?.removeCallbacks(hider)
                                if (locateButton?.visibility == View.GONE && !tracks.isEmpty()) {
                                    locateButton?.visibility = View.VISIBLE
                                }
                            }
                            RecyclerView.SCROLL_STATE_IDLE -> {
                                handler?.removeCallbacks(hider)
                                handler?.postDelayed(hider, 2000)
                            }
                        }
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // The letter indicator is recomputed against tracks on every scroll step.
                        letterView?.updateCurrentLetter(recyclerView, tracks, "track")
                    }
                })

                letterView?.setOnLetterCallback(object : BaseLetterView.OnLetterCallback {
                    override fun onLetterSelected(letter: Char) {
                        letterView?.scrollToLetter(letter, recyclerView, tracks, "track")
                    }

                    override fun onLetterReleased() {
                        letterView?.showLetter()
                    }
                })

                loadTracks()
            }
        }
    }

    /**
     * The receiver is registered on the host activity, not the fragment view, so it keeps
     * receiving while the fragment is off screen until onDestroy unregisters it.
     */
    private fun registerPlaybackReceiver() {
        if (activity == null) return

        val filter = IntentFilter().apply {
            val actions = PlaylistActions.of(MusicApplication.getInstance())
            addAction(actions.tracksChangedAction())
            addAction(actions.scrollAction())
            addAction(actions.listChangedAction())
            addAction(actions.playPositionAction())
            addAction(actions.reloadAction())
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 registerReceiver takes an export flag; Context.RECEIVER_EXPORTED lets
            // this receiver also accept these actions from outside the app.
            activity?.registerReceiver(playbackReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            activity?.registerReceiver(playbackReceiver, filter)
        }
    }

    /**
     * Each call creates a new TrackListAdapter, and loadTracks calls it on every list-mode load,
     * so callers must reapply the selected track and enabled state afterwards. The range check
     * keeps a stale clickPosition from scrolling past a list that has shrunk.
     */
    private fun setupRecyclerView() {
        recyclerView?.setLayoutManager(RecyclerViewBugLayoutManager(activity))
        trackAdapter = TrackListAdapter(activity, tracks)
        trackAdapter!!.setListener(TrackAdapterListener())
        recyclerView?.setAdapter(trackAdapter)

        if (clickPosition >= 0 && clickPosition < tracks.size) {
            recyclerView?.scrollToPosition(AdSlots.toPosition(clickPosition))
        }
    }

    /**
     * Any id missing from the layout leaves its field null, and the later ?. calls then skip that
     * view. The locate button's image resource comes from getLyricSize; on tablets it also gets a
     * background and an accent-color filter.
     */
    private fun bindViews(rootView: View?) {
        letterView = rootView?.findViewById(ViewIds.letter_view)
        group = rootView?.findViewById(ViewIds.group)
        recyclerView = rootView?.findViewById(ViewIds.recyclerView)
        playAllView = rootView?.findViewById(ViewIds.play_all_view)
        countText = rootView?.findViewById(ViewIds.count_text)
        progressBar = rootView?.findViewById(ViewIds.track_progress)
        addButton = rootView?.findViewById(ViewIds.add)
        sortButton = rootView?.findViewById(ViewIds.sort)
        locateButton = rootView?.findViewById(ViewIds.locate)

        // The progress tint uses the value from getAccentColor; loadTracks applies it again after
        // each load.
        val stateList = ColorStateList.valueOf(MusicApplication.getInstance().getAccentColor())
        progressBar?.indeterminateTintList = stateList
        progressBar?.indeterminateTintMode = PorterDuff.Mode.SRC_ATOP

        playAllView?.setOnClickListener(this)
        addButton?.setOnClickListener(this)
        sortButton?.setOnClickListener(this)
        locateButton?.setOnClickListener(this)
        locateButton?.setImageResource(MusicApplication.getInstance().getLyricSize())

        if (ScreenUtils.isTablet(requireContext())) {
            locateButton?.setBackgroundResource(DrawableIds.iconOpen)
            locateButton?.setColorFilter(PorterDuffColorFilter(MusicApplication.getInstance().getAccentColor(), PorterDuff.Mode.SRC_IN))
        }
    }

    /**
     * For play-all, an empty list only shows a toast. Otherwise the mode becomes 4 and the
     * playlist is replaced with tracks. A stopped service gets a play broadcast at the existing
     * currentIndex. When the service is playing or absent, a random index is picked, e.g. with 10
     * songs nextInt(10) yields 0 to 9, then play is broadcast and that row highlighted. The
     * play_random toast appears in either case.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == ViewIds.play_all_view) {
            val a = activity ?: return
            val application = app ?: return
            if (tracks.size == 0) {
                Toast.makeText(a, a.resources.getText(StringIds.noSongs), Toast.LENGTH_SHORT).show()
                return
            }
            // switch to the random play mode
            if (application.playMode != 4) {
                application.playMode = 4
            }
            // Creates an empty playlist when none exists, because the size reads below dereference
            // it with !!.
            if (application.playlist == null) {
                application.playlist = mutableListOf()
            }
            application.replacePlaylist(tracks)
            if (musicService != null && !musicService!!.isPlaying) {
                a.sendBroadcast(IntentHelper.newActionIntent(a, PlaylistActions.of(MusicApplication.getInstance()).playAction()))
            } else if (application.playlist!!.size > 0) {
                application.currentIndex = Random().nextInt(application.playlist!!.size)
                a.sendBroadcast(IntentHelper.newActionIntent(a, PlaylistActions.of(MusicApplication.getInstance()).playAction()))
                scrollToPosition(application.currentIndex)
            }
            Toast.makeText(a, a.resources.getText(StringIds.play_random), Toast.LENGTH_SHORT).show()
        } else if (id == ViewIds.add) {
            showOperatingDialog(-1)
        } else if (id == ViewIds.sort) {
            // Sorting is handled by SortDialog; this fragment only reloads when a listed broadcast
            // arrives afterwards.
            SortDialog.newInstance("track").show(childFragmentManager, "SortFragmentDialog")
        } else if (id == ViewIds.locate) {
            CoroutineScope(Dispatchers.Main).launch {
                // The search runs on the main thread, where a reload refills tracks.
                recyclerView?.scrollToPosition(AdSlots.toPosition(findCurrentIndex()))
            }
        }
    }

    /**
     * Linear scan by song id, not by object identity. If the current song's id matches the song at
     * index 7, it returns 7; with no current song, or no match, it returns 0, so the locate button
     * scrolls to the top.
     */
    private fun findCurrentIndex(): Int {
        val currentSong = app?.currentSong
        if (currentSong != null) {
            for (i in tracks.indices) {
                val song = tracks[i]
                if (song != null && song.id == currentSong.id) {
                    return i
                }
            }
        }
        return 0
    }

    /**
     * rootView is inflated only once and reused on later calls; bindViews and initFragment still
     * run on every call.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.layout_tracks, container, false)
        }
        bindViews(rootView)
        initFragment()
        return rootView
    }

    /**
     * Runs on IO and gives up if the activity is finishing or destroyed or no service exists. With
     * auto-play off, it always broadcasts play. With auto-play on and a song that was not already
     * the current one while the service played, it broadcasts play, then resume, and opens the
     * activity. With auto-play on and the current song already playing, it only sends resume and
     * opens the activity.
     */
    private fun playAt(position: Int, isPlaying: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            val a = activity ?: return@launch
            val application = app ?: return@launch
            if (a.isFinishing || a.isDestroyed || MusicService.getInstance() == null) return@launch

            // isPlaying from the caller means the tapped song has the current song's id; it counts
            // only if the service is actually playing.
            val shouldPlay = isPlaying && MusicService.getInstance()!!.isPlaying
            application.currentIndex = position

            // The stored value is cast to Boolean, with false as the default when the key is
            // absent.
            val autoToPlay = PreferenceStore.get(a, "key_auto_to_play", false) as Boolean
            if (!autoToPlay || !shouldPlay) {
                a.sendBroadcast(IntentHelper.newActionIntent(a, PlaylistActions.of(MusicApplication.getInstance()).playAction()))
            }

            if (autoToPlay) {
                a.sendBroadcast(IntentHelper.newActionIntent(a, PlaylistActions.of(MusicApplication.getInstance()).resumeAction()))
                // Starting the activity and choosing the landscape or portrait transition need the
                // main thread.
                withContext(Dispatchers.Main) {
                    val intent = IntentHelper.newIntent(a, MusicApplication.getInstance().getActivityClass())
                    intent.putExtra("tab_position", 0)
                    a.startActivity(intent)
                    if (ScreenUtils.isLandscape(a)) {
                        a.overridePendingTransition(AttrIds.sheetPeek, 0)
                    } else {
                        a.overridePendingTransition(AttrIds.cardBackground, AttrIds.cardElevation)
                    }
                }
            }
        }
    }

    /**
     * The update is skipped while RecyclerView is computing a layout and is not queued; the
     * enabled state is next refreshed by loadTracks or setUserVisibleHint.
     */
    override fun onPlayingChanged(isPlaying: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            if (recyclerView != null && !recyclerView!!.isComputingLayout) {
                trackAdapter?.setSelectionEnabled(isPlaying)
            }
        }
    }

    /**
     * Every result is passed to MusicProvider first. Only the 104/101 pair with a true hasCut
     * extra shows the spinner and posts message 1 with a 500 ms delay, which RefreshHandler turns
     * into loadTracks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activity?.let { MusicProvider.handleActivityResult(it, requestCode, resultCode, data) }
        if (resultCode == 101 && requestCode == 104 && data != null) {
            val extras = data.getExtras()
            if (extras != null && extras.getBoolean("hasCut")) {
                progressBar?.visibility = View.VISIBLE
                refreshHandler?.sendEmptyMessageDelayed(1, 500)
            }
        }
    }

    /**
     * Returns silently without an activity or app. The music queue is refreshed with the new list
     * on the IO thread before any UI work. With zero songs the group is hidden, the count text is
     * formatted for 0, and grid mode falls back to a linear layout manager instead of two columns.
     */
    private fun loadTracks() {
        val a = activity ?: return
        val application = app ?: return

        CoroutineScope(Dispatchers.IO).launch {
            val newList = MusicRepository.getRecentlyAdded(a)

            val loadMode = LayoutMode.getLayoutMode(a)
            application.musicQueue.refreshMusicList(newList)
            withContext(Dispatchers.Main) {
                // tracks backs the shown adapter, so it is refilled on the main thread.
                try {
                    // A failure while refilling is only printed; the rest of the block still runs
                    // with whatever tracks then holds.
                    tracks.clear()
                    tracks.addAll(newList)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                group?.visibility = if (newList.size > 0) View.VISIBLE else View.GONE

                if (ScreenUtils.isTablet(a)) {
                    locateButton?.setColorFilter(PorterDuffColorFilter(MusicApplication.getInstance().getAccentColor(), PorterDuff.Mode.SRC_IN))
                }
                val stateList = ColorStateList.valueOf(MusicApplication.getInstance().getAccentColor())
                progressBar?.indeterminateTintList = stateList
                progressBar?.indeterminateTintMode = PorterDuff.Mode.SRC_ATOP

                // recyclerView!! requires that bindViews found the recycler view; the letter view
                // is given newList, while the count is read back from tracks.
                letterView?.configure(recyclerView!!, newList, "track")
                countText?.text = TextFormatter.formatCount(a, tracks.size)

                // 1001: list mode
                if (loadMode == 1001) {
                    setupRecyclerView()
                    trackAdapter?.setSelectedTrack(application.currentSong)
                    // musicService is fetched again here when it was null at init, so the enabled
                    // state can be applied once the service exists.
                    if (musicService == null) musicService = MusicService.getInstance()
                    if (musicService != null) trackAdapter?.setSelectionEnabled(musicService!!.isPlaying)
                } else {
                    // Clearing before setTracks empties the list the store already held before the
                    // new songs are set.
                    recentSongStore.getTracks().clear()
                    recentSongStore.setTracks(newList)
                    recyclerView?.setLayoutManager(
                        if (newList.isEmpty()) RecyclerViewBugLayoutManager(a) else GridLayoutManager(a, 2)
                    )
                    // A new grid adapter is built on every load, and its listener holds the
                    // fragment weakly, so the adapter does not keep a destroyed fragment alive.
                    gridAdapter = LibraryGridAdapter(a, recentSongStore, "track", true, false)
                    gridAdapter?.setListener(TrackItemListener(this@TracksFragment))
                    recyclerView?.setAdapter(gridAdapter)
                    if (clickPosition >= 0 && clickPosition < tracks.size) {
                        recyclerView?.scrollToPosition(AdSlots.toPosition(clickPosition))
                    }
                    gridAdapter?.setSelection(application.currentIndex, application.currentSong)
                }
                progressBar?.visibility = View.GONE
            }
        }
    }

    /**
     * Despite its name, this only updates the adapters' selection state; it never asks
     * RecyclerView to scroll. A negative position, such as the scroll broadcast with clickPosition
     * still -1, refreshes the whole grid, or sets that negative selection in the list and
     * refreshes it.
     */
    private fun scrollToPosition(position: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            val a = activity
            val loadMode = LayoutMode.getLayoutMode(a)
            withContext(Dispatchers.Main) {
                // 1002: grid mode
                if (position >= 0) {
                    val application = app
                    if (application != null) {
                        if (loadMode == 1002) {
                            gridAdapter?.setSelection(position, application.currentSong)
                        } else {
                            trackAdapter?.setSelectedPosition(position)
                            trackAdapter?.setSelectedTrack(application.currentSong)
                        }
                    }
                } else {
                    if (loadMode == 1002) {
                        gridAdapter?.notifyDataSetChanged()
                    } else {
                        AppLog.warn("")
                        trackAdapter?.setSelectedPosition(position)
                        trackAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * unregisterReceiver throws when the receiver was never registered, for example when
     * initFragment returned early, so the error is caught and printed. The PlayStateNotifier
     * listener is still removed either way.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            activity?.unregisterReceiver(playbackReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        PlayStateNotifier.getInstance().unregister(this)
    }

    /**
     * position is -1 from the add button, or the long-pressed row. With songs, the dialog is built
     * only after AdManager reports completion. Every item is unchecked first so the dialog opens
     * with nothing selected. An empty list only shows a toast.
     */
    private fun showOperatingDialog(position: Int) {
        if (tracks.size > 0) {
            AdManager.finishWithCallback(activity, object : AdManager.AdCallback {
                override fun onComplete() {
                    val dialog = MusicOperatingDialog()
                    val transaction = childFragmentManager.beginTransaction()
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    val data = OperatingData()
                    data.setItems(tracks)
                    for (song in data.getItems()) {
                        if (song.isChecked) song.isChecked = false
                    }
                    dialog.setMusicList(data, "track", false)
                    dialog.setOperatingListener(OperatingDialogListener())
                    val args = Bundle()
                    args.putBoolean("deleteOperating", false)
                    args.putInt("clickPosition", position)
                    dialog.setArguments(args)
                    dialog.show(childFragmentManager, "OperatingFragmentDialog")
                }
            })
        } else if (activity != null) {
            Toast.makeText(activity, activity!!.resources.getText(StringIds.noSongs), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clicks outside 0 until tracks.size are ignored. -1L stands in for "no current song", so with
     * a current id of 42 and a tapped song of id 42 isPlaying is true, and playAt may skip the
     * play broadcast.
     */
    inner class TrackAdapterListener : TrackListAdapter.OnTrackItemListener {
        override fun onItemClick(position: Int) {
            val application = app
            if (application != null) {
                if (activity != null) {
                    if (position >= tracks.size || position < 0) return
                    val currentSong = application.currentSong
                    val currentId = if (currentSong != null) currentSong.id else -1L
                    val song = tracks[position]
                    val isPlaying = song != null && currentId == song.id
                    // The playlist is replaced before playAt sets currentIndex, so the index
                    // refers to a position in tracks.
                    application.replacePlaylist(tracks)
                    trackAdapter?.setSelectedPosition(position)
                    playAt(position, isPlaying)
                }
            }
        }

        override fun onItemMenuClick(view: View, position: Int) {
            showMoreDialog(position)
        }

        override fun onItemLongClick(position: Int) {
            showOperatingDialog(position)
        }
    }

    /**
     * A successful cover or lyric download broadcasts the scroll action; this fragment's own
     * receiver handles it by highlighting clickPosition, which showMoreDialog set to the same row.
     * Menu click and dismiss do nothing.
     */
    inner class MoreDialogListener : MoreDialog.Listener {
        override fun onMenuClick(view: View, song: Song?) {}

        override fun onDownloadCover(song: Song?) {
            val a = activity ?: return
            if (song != null) {
                MusicProvider.downloadCover(this@TracksFragment, song.id, 0, song.path, object : ResultCallback {
                    override fun onResult(success: Boolean, id: Long, path: String?, type: Int, code: Int) {
                        if (success) {
                            a.sendBroadcast(IntentHelper.newActionIntent(a, PlaylistActions.of(MusicApplication.getInstance()).scrollAction()))
                        }
                    }
                })
            }
        }

        override fun onDownloadLyric(song: Song?) {
            val a = activity ?: return
            if (song != null) {
                MusicProvider.downloadLyric(this@TracksFragment, song.id, 0, 0, object : ResultCallback {
                    override fun onResult(success: Boolean, id: Long, path: String?, type: Int, code: Int) {
                        if (success) {
                            a.sendBroadcast(IntentHelper.newActionIntent(a, PlaylistActions.of(MusicApplication.getInstance()).scrollAction()))
                        }
                    }
                })
            }
        }

        override fun onDismiss() {}

        /**
         * With a song, hands it to CutterLauncher together with the activity; nothing happens
         * without an activity.
         */
        override fun onCut(song: Song?) {
            val a = activity ?: return
            if (song != null) {
                CutterLauncher.launchCutter(a, song)
            }
        }
    }

    /**
     * Deletions update only the list adapter, using the dialog's song list, and do nothing in grid
     * mode. Changes and refreshes trigger a full reload, and removals are ignored.
     */
    inner class OperatingDialogListener : MusicOperatingDialog.OperatingListener {
        override fun onMusicDeleted(songs: List<Song>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val a = activity ?: return@launch
                val application = app ?: return@launch
                val loadMode = LayoutMode.getLayoutMode(a)
                withContext(Dispatchers.Main) {
                    // 1001: list mode
                    if (loadMode == 1001) {
                        trackAdapter?.setTracks(songs, application.currentSong)
                    }
                }
            }
        }

        override fun onMusicChanged(songs: List<Song>?) {
            loadTracks()
        }

        override fun onRefresh(songs: List<Song>?) {
            loadTracks()
        }

        override fun onMusicRemoved(songs: List<Song>?) {}
    }

    /**
     * Holds the fragment through a WeakReference and reaches its private members directly. A click
     * replaces the playlist and starts playback the same way as the list listener; the grid
     * selection is set only when the position is inside recentSongStore.
     */
    private class TrackItemListener(reference: TracksFragment) : LibraryGridAdapter.OnGridItemListener {
        private val ref = WeakReference<TracksFragment>(reference)

        override fun onItemClick(position: Int) {
            val fragment = ref.get()
            if (fragment != null && fragment.app != null && fragment.activity != null) {
                val currentSong = fragment.app!!.currentSong
                val currentId = if (currentSong != null) currentSong.id else -1L
                val song = fragment.tracks[position]
                val isPlaying = song != null && currentId == song.id
                fragment.app!!.replacePlaylist(fragment.tracks)
                if (position < fragment.recentSongStore.getTracks().size) {
                    fragment.gridAdapter?.setSelection(position, fragment.recentSongStore.getTracks()[position])
                }
                fragment.playAt(position, isPlaying)
            }
        }

        override fun onItemLongClick(position: Int) {
            ref.get()?.showOperatingDialog(position)
        }

        override fun onActionClick() {}

        override fun onItemMenuClick(view: View, position: Int) {
            ref.get()?.showMoreDialog(position)
        }
    }

    /**
     * Runs on the main looper, so loadTracks is called on the main thread. Only message 1 triggers
     * a reload, and only while the fragment is still reachable. The scroll listener also posts
     * HideRunnable through this handler.
     */
    private class RefreshHandler(reference: TracksFragment) : Handler(Looper.getMainLooper()) {
        private val ref = WeakReference<TracksFragment>(reference)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val fragment = ref.get()
            if (msg.what == 1 && fragment != null) {
                fragment.loadTracks()
            }
        }
    }

    private class HideRunnable(reference: TracksFragment) : Runnable {
        private val ref = WeakReference<TracksFragment>(reference)
        /**
         * Hides the locate button, and nothing happens once the fragment has been collected.
         */
        override fun run() {
            ref.get()?.locateButton?.visibility = View.GONE
        }
    }

    /**
     * Out-of-range positions are ignored, and while a MoreDialog with this tag is still attached a
     * second one is not opened. The row is saved in clickPosition: opening the menu on row 5 and
     * finishing a cover download makes the scroll broadcast highlight row 5.
     */
    private fun showMoreDialog(position: Int) {
        if (position < tracks.size && position >= 0) {
            val previous = childFragmentManager.findFragmentByTag("AbstractMoreDialog") as MoreDialog?
            if (previous != null) return

            val dialog = MoreDialog()
            val transaction = childFragmentManager.beginTransaction()
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            dialog.show(transaction, "AbstractMoreDialog")
            dialog.setListener(MoreDialogListener())
            dialog.setSong(tracks.get(position))
            clickPosition = position
        }
    }
}
