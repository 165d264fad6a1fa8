/*
 * Shows the song list returned by MusicRepository.getRecentSongs either as a linear track list or
 * as a two-column grid, picked by a layout mode read on an IO coroutine, and keeps the highlighted
 * row in step with playback. Loading always goes through requestPlayAll: it fetches songs off the
 * main thread, refills the shared tracks list in place and rebuilds the adapter for the current
 * mode. Broadcast actions, the UiHandler message and dialog callbacks all lead back to it. Row
 * taps pass through replacePlaylist and startPlayback, which set the current index and send play
 * broadcasts. onCreateView must run first, because bindViews and initContent set up the views, the
 * playback singletons, the receiver and the PlayStateNotifier registration that onDestroy undoes.
 */
package app.library.detail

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

import app.callback.ResultCallback
import data.OperatingData
import data.RecentSongStore
import playstate.PlayStateNotifier
import logging.AppLog
import model.Song
import app.music.CutterLauncher
import app.music.IntentHelper
import app.music.LayoutMode
import app.music.AdSlots
import app.music.MusicRepository
import app.music.PlaylistActions
import app.music.ScreenUtils
import app.music.TextFormatter
import app.player.MusicApplication
import app.player.R
import app.player.ads.AdManager
import app.image.MusicProvider
import prefs.PreferenceStore
import app.ui.adapter.LibraryGridAdapter
import app.ui.adapter.TrackListAdapter
import app.dialog.MoreDialog
import app.ui.musiclist.BaseFragment
import letter.BaseLetterView

import com.fenvaro.musiclib.fragment.ui.view.LetterView
import com.fenvaro.musiclib.service.MusicService
import com.fenvaro.musiclib.view.dialog.MusicOperatingDialog
import com.fenvaro.musiclib.view.recycler.views.RecyclerViewBugLayoutManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import java.util.Random

/**
 * Acts as its own click listener for the play-all, add and sort views, and as a PlayStateNotifier
 * listener for play/pause changes.
 */
class ListeningFragment : BaseFragment(), View.OnClickListener, PlayStateNotifier.Listener {
    /**
     * Kept across onCreateView calls so the same inflated hierarchy is reused when the view is
     * made again; bindViews looks up its children again each time.
     */
    private var rootView: View? = null
    /**
     * The MusicApplication singleton, assigned in initContent. It holds the current song, index,
     * playlist, play mode and shuffle flag. While it is null, requestPlayAll, the click handlers
     * and most callbacks return without doing anything.
     */
    private var playbackState: MusicApplication? = null
    /**
     * May still be null if the service instance does not exist yet; requestPlayAll looks it up
     * again on each reload.
     */
    private var musicService: MusicService? = null
    private val tag: String = "ListeningFragment"
    private var recyclerView: RecyclerView? = null
    private var trackAdapter: TrackListAdapter? = null
    /**
     * One list instance is shared with TrackListAdapter, OperatingData and the letter view, so it
     * is cleared and refilled rather than replaced. The synchronized wrapper covers single calls
     * made from the Default-dispatcher coroutine in findCurrentIndex while the main thread refills
     * the list.
     */
    private val tracks: MutableList<Song?> = Collections.synchronizedList<Song?>(
        ArrayList<Song?>()
    )
    private var emptyGroup: Group? = null

    private var playAllView: View? = null
    /**
     * -1 means no row was chosen. showMoreDialog sets it; it is used to restore the scroll
     * position and is passed to playFromPosition when the list-changed broadcast arrives.
     */
    private var selectedPosition: Int = -1


    /**
     * initContent runs on every onCreateView, so this flag keeps the receiver from being
     * registered a second time.
     */
    private var receiverRegistered = false
    /**
     * Handles the six actions registered in registerReceiver. Reload, library-changed and refresh
     * all reload the list, and the first two also show the spinner. Current-index-changed
     * highlights the new index, list-changed highlights selectedPosition again, and
     * clear-selection removes the highlight.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == PlaylistActions.of(MusicApplication.getInstance()).reloadAction()) {
                progressBar?.visibility = View.VISIBLE
                requestPlayAll()
            } else if (action == PlaylistActions.of(MusicApplication.getInstance()).currentIndexChangedAction()) {
                playbackState?.let { playFromPosition(it.currentIndex) }
            } else if (action == PlaylistActions.of(MusicApplication.getInstance()).listChangedAction()) {
                // With selectedPosition still -1, for example when no menu dialog has been opened,
                // playFromPosition takes its negative branch and only redraws the list without a
                // selection.
                playFromPosition(selectedPosition)
            } else if (action == PlaylistActions.of(MusicApplication.getInstance()).libraryChangedAction()) {
                progressBar?.visibility = View.VISIBLE
                requestPlayAll()
            } else if (action == PlaylistActions.of(MusicApplication.getInstance()).clearSelectionAction()) {
                // The layout mode is read on an IO thread, and the adapter is touched only inside
                // the Main block.
                CoroutineScope(Dispatchers.IO).launch {
                    val type = LayoutMode.getLayoutMode(activity)
                    withContext(Dispatchers.Main) {
                        // Mode 1002 uses the grid adapter, which is cleared with index -1 while
                        // still being given the current song; every other mode clears the track
                        // adapter.
                        if (type == 1002) {
                            val state = playbackState
                            if (state != null) {
                                gridAdapter?.setSelection(-1, state.currentSong)
                            }
                        } else {
                            trackAdapter?.setSelectedPosition(-1)
                        }
                    }
                }
            } else if (action == PlaylistActions.of(MusicApplication.getInstance()).refreshAction()) {
                requestPlayAll()
            }
        }
    }

    /**
     * Both helpers are created in initContent and hold the fragment weakly; the runnable is posted
     * on this handler by the scroll listener.
     */
    private var uiHandler: UiHandler? = null
    private var hideLetterTask: HideLetterRunnable? = null

    private var letterView: LetterView? = null
    private var titleView: TextView? = null

    /**
     * Backs the grid adapter; requestPlayAll clears it and fills it with each loaded list.
     */
    private val selection: RecentSongStore = RecentSongStore()
    private var gridAdapter: LibraryGridAdapter? = null
    private var progressBar: ProgressBar? = null

    private var addView: ImageView? = null
    private var sortView: ImageView? = null

    /**
     * When the page becomes visible, the highlight is synced again with the current song, off the
     * main thread for the mode lookup. In list mode, row selection is enabled only while the
     * service is playing. A set shuffleEnabled flag is used up here: it is reset to false and the
     * list is reloaded, so the reload happens once for each time the flag is set.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            CoroutineScope(Dispatchers.IO).launch {
                val activity = activity
                val state = playbackState
                if (activity != null && state != null) {
                    val type = LayoutMode.getLayoutMode(activity)
                    withContext(Dispatchers.Main) {
                        if (type == 1002) {
                            gridAdapter?.setSelection(
                                state.currentIndex,
                                state.currentSong
                            )
                        } else {
                            trackAdapter?.setSelectedTrack(state.currentSong)
                            if (musicService != null) {
                                trackAdapter?.setSelectionEnabled(musicService!!.isPlaying)
                            }
                        }
                        // The flag is cleared before the reload so that a later visibility change
                        // does not trigger another reload.
                        if (state.shuffleEnabled) {
                            state.shuffleEnabled = false
                            requestPlayAll()
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        run {
            // Only the first call inflates; bindViews and initContent run on every call, so a view
            // that was made again after returning from the back stack is rebound and set up again.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fenvaro_fragment_tracks_detail, container, false)
            }
            bindViews(rootView)
            initContent()
        }
        return rootView
    }

    /**
     * Returns early when detached, which leaves playbackState null and makes later loads do
     * nothing. Otherwise it fetches the singletons, registers for play-state callbacks and
     * broadcasts, then builds the recycler view on Main once the layout mode is known.
     */
    private fun initContent() {
        if (getActivity() == null) {
            return
        }
        playbackState = MusicApplication.getInstance()
        musicService = MusicService.getInstance()
        uiHandler = UiHandler(this)
        hideLetterTask = HideLetterRunnable(this)
        // Paired with the unregister call in onDestroy.
        PlayStateNotifier.getInstance().register(this)
        registerReceiver()
        CoroutineScope(Dispatchers.IO).launch {
            val type = LayoutMode.getLayoutMode(getActivity())
            withContext(Dispatchers.Main) {
                setupRecyclerView(type)
            }
        }
    }

    /**
     * Mode 1001 builds the linear track list; any other value builds a two-column grid. It then
     * attaches the scroll listener that drives the letter view and the sort-view hiding, plus the
     * letter tap callback, and finally calls requestPlayAll, which rebuilds the adapter with the
     * loaded data.
     */
    private fun setupRecyclerView(type: Int) {
        recyclerView?.setHasFixedSize(true)
        if (type == 1001) {
            setupTrackList()
        } else {
            recyclerView?.layoutManager = GridLayoutManager(getActivity(), 2)
            // This first grid adapter gets no item listener; requestPlayAll replaces it with one
            // wired to TrackListener.
            gridAdapter = LibraryGridAdapter(getActivity(), selection, "track", true, false)
            recyclerView?.adapter = gridAdapter
        }
        // The spinner stays visible until requestPlayAll's main-thread block sets it to GONE.
        progressBar?.visibility = View.VISIBLE
        if (recyclerView != null) {
            recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The letter index is updated from the visible rows of the shared tracks list
                    // on every scroll step.
                    if (letterView != null) letterView!!.updateCurrentLetter(
                        recyclerView,
                        tracks,
                        "track"
                    )
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (letterView != null) letterView!!.handleScrollState(newState)
                    val task = hideLetterTask
                    // On idle, any pending hide is cancelled
                    // and a new one scheduled, so only one hide of the sort view is ever queued,
                    // 2000 ms after scrolling stops. On dragging, the pending hide is cancelled
                    // and the sort view is shown again if there are tracks.
                    if (task != null) when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            uiHandler?.removeCallbacks(task)
                            uiHandler?.postDelayed(task, 2000)
                        }

                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            uiHandler?.removeCallbacks(task)
                            if (sortView != null && sortView!!.visibility == View.GONE) {
                                if (!tracks.isEmpty()) sortView?.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            })
        }
        if (letterView != null) {
            letterView!!.setOnLetterCallback(object : BaseLetterView.OnLetterCallback {
                // Tapping a letter scrolls the recycler view to the matching part of tracks, using
                // the same "track" key as the scroll listener.
                override fun onLetterSelected(c: Char) {
                    if (letterView != null) letterView!!.scrollToLetter(
                        c,
                        recyclerView,
                        tracks,
                        "track"
                    )
                }

                override fun onLetterReleased() {
                    if (letterView != null) letterView!!.showLetter()
                }
            })
        }
        requestPlayAll()
    }

    /**
     * Creates a new TrackListAdapter over the shared tracks list on each call, and requestPlayAll
     * calls it on every reload in mode 1001, so the adapter always sees the latest contents and
     * gets a fresh TrackAdapterListener.
     */
    private fun setupTrackList() {
        recyclerView?.layoutManager = RecyclerViewBugLayoutManager(getActivity())
        trackAdapter = TrackListAdapter(getActivity(), tracks)
        trackAdapter!!.setListener(TrackAdapterListener())
        recyclerView?.adapter = trackAdapter
        // Restores the scroll position when selectedPosition is a row of the list.
        if (selectedPosition in 0..<tracks.size) {
            // The list index goes through AdSlots.toPosition before scrolling, as it does for the
            // sort button and the grid.
            recyclerView?.scrollToPosition(AdSlots.toPosition(selectedPosition))
        }
    }

    /**
     * Linear search by song id, not by object identity. If the current song's id sits at index 3,
     * it returns 3. With no current song, or an id that is not in the list, it returns 0, so the
     * sort button scrolls to the top.
     */
    private fun findCurrentIndex(): Int {
        val current = playbackState?.currentSong
        if (current != null) {
            val count = tracks.size
            for (i in 0..<count) {
                val song = tracks[i]
                if (song != null && song.id == current.id) return i
            }
        }
        return 0
    }

    private fun bindViews(view: View?) {
        // Each reference becomes null when no view is given, so the safe calls below and elsewhere
        // do nothing.
        letterView = if (view != null) view.findViewById(R.id.letterView_all_song) else null
        emptyGroup = if (view != null) view.findViewById(R.id.group_empty) else null
        recyclerView = if (view != null) view.findViewById(R.id.recyclerView) else null
        playAllView = if (view != null) view.findViewById(R.id.play_all) else null
        titleView = if (view != null) view.findViewById(R.id.title) else null
        progressBar = if (view != null) view.findViewById(R.id.progress_bar) else null
        addView = if (view != null) view.findViewById(R.id.add_view) else null
        sortView = if (view != null) view.findViewById(R.id.sort_view) else null
        // The int from accentColor is used as the tint colour for the progress spinner and, when
        // tinting is enabled, the sort icon.
        var colorStateList = ColorStateList.valueOf(MusicApplication.getInstance().accentColor)
        progressBar?.indeterminateTintList = colorStateList
        progressBar?.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP)
        playAllView?.setOnClickListener(this)
        addView?.setOnClickListener(this)
        sortView?.setOnClickListener(this)
        // The sort icon comes from the application's iconRes and is tinted only when ScreenUtils
        // reports tinting as enabled.
        sortView?.setImageResource(MusicApplication.getInstance().iconRes)
        if (ScreenUtils.isTintEnabled(getActivity())) sortView?.setColorFilter(
            PorterDuffColorFilter(
                MusicApplication.getInstance().accentColor,
                PorterDuff.Mode.SRC_IN
            )
        )
    }

    /**
     * Ignores positions outside tracks, and ignores the request when a dialog with this tag is
     * already attached, so a double tap opens one dialog. The position is recorded only after the
     * dialog is shown.
     */
    private fun showMoreDialog(position: Int) {
        if (position >= tracks.size || position < 0) return
        if ((childFragmentManager.findFragmentByTag("AbstractMoreDialog") as MoreDialog?) != null) return
        val moreDialog = MoreDialog()
        val transaction = childFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        moreDialog.show(transaction, "AbstractMoreDialog")
        // The listener and song are set on the dialog instance right after show is called with the
        // transaction.
        moreDialog.setListener(MoreDialogListener())
        moreDialog.setSong(tracks.get(position))
        selectedPosition = position
    }

    /**
     * Add-to-playlist and delete both go through MusicProvider with this fragment as host. On
     * success they broadcast the list-changed action, which the receiver turns into
     * playFromPosition(selectedPosition).
     */
    inner class MoreDialogListener : MoreDialog.Listener {
        override fun onDismiss() {
        }

        override fun onAddToPlaylist(song: Song?) {
            val activity = activity
            if (activity == null) {
                return
            }
            if (song != null) {
                MusicProvider.addToPlaylist(this@ListeningFragment, song.id, 0, song.name,
                    object : ResultCallback {
                        override fun onResult(
                            success: Boolean,
                            id: Long,
                            path: String?,
                            type: Int,
                            code: Int
                        ) {
                            if (success) {
                                // The activity captured before the asynchronous call is the one
                                // used to send the broadcast when the result comes back.
                                activity.sendBroadcast(
                                    IntentHelper.newActionIntent(
                                        activity,
                                        PlaylistActions.of(MusicApplication.getInstance()).listChangedAction()
                                    )
                                )
                            }
                        }
                    })
            }
        }

        override fun onCut(song: Song?) {
            val activity = activity
            // Cutting needs both an attached activity and a song; otherwise nothing happens.
            if (activity == null || song == null) return
            CutterLauncher.launchCutter(activity, song)
        }

        override fun onMenuClick(view: View, song: Song?) {
        }

        override fun onDelete(song: Song?) {
            val activity = activity
            if (activity == null) return
            if (song != null) {
                MusicProvider.deleteSong(this@ListeningFragment, song.id, 0, 0,
                    object : ResultCallback {
                        override fun onResult(
                            success: Boolean,
                            id: Long,
                            path: String?,
                            type: Int,
                            code: Int
                        ) {
                            if (success) {
                                activity.sendBroadcast(
                                    IntentHelper.newActionIntent(
                                        activity,
                                        PlaylistActions.of(MusicApplication.getInstance()).listChangedAction()
                                    )
                                )
                            }
                        }
                    })
            }
        }
    }

    /**
     * Grid item listener, declared as a nested class rather than an inner one, so it reaches the
     * fragment only through a WeakReference and does nothing once the fragment has been collected.
     * It reads the fragment's private fields directly.
     */
    class TrackListener(tracksFragment: ListeningFragment) :
        LibraryGridAdapter.OnGridItemListener {
        private val weakFragment: WeakReference<ListeningFragment> =
            WeakReference<ListeningFragment>(tracksFragment)

        override fun onItemClick(position: Int) {
            val fragment = weakFragment.get() ?: return
            val state = fragment.playbackState
            if (state != null && fragment.getActivity() != null) {
                val song = state.currentSong
                var currentId = -1L
                if (song != null) currentId = song.id
                // The position indexes tracks directly.
                val selected = fragment.tracks[position]
                val selectedId = selected?.id
                // True only when the tapped song's id equals the current song's id. With no
                // current song, currentId stays -1.
                val isCurrent = selectedId != null && currentId == selectedId
                // The whole tracks list becomes the playlist, so the tapped position is also the
                // playlist index that startPlayback stores.
                state.replacePlaylist(fragment.tracks)
                // The grid highlight is moved only when the position is within the store's list.
                if (position < fragment.selection.getTracks().size) fragment.gridAdapter?.setSelection(
                    position,
                    fragment.selection.getTracks().get(position)
                )
                fragment.startPlayback(position, isCurrent)
            }
        }

        override fun onItemMenuClick(view: View?, position: Int) {
            val fragment = weakFragment.get()
            fragment?.showMoreDialog(position)
        }

        override fun onActionClick() {
        }

        override fun onItemLongClick(position: Int) {
            val fragment = weakFragment.get()
            fragment?.showOperatingDialog(position)
        }
    }

    /**
     * Runs on IO and stops if the activity is finishing, destroyed or gone, or if there is no
     * service. For example, with key_auto_to_play off, only the play broadcast is sent. With it on
     * and the tapped song already current and playing, the play broadcast is skipped, and only the
     * auto-play broadcast is sent before the player activity opens. With it on and another song
     * tapped, both broadcasts are sent.
     */
    private fun startPlayback(position: Int, isCurrent: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            val activity = getActivity()
            if (activity == null) {
                return@launch
            }
            val state = playbackState
            if (state != null) {
                if (activity.isFinishing() || activity.isDestroyed() || MusicService.getInstance() == null) return@launch
                val isPlaying = MusicService.getInstance().isPlaying()
                val newPlay = isCurrent && isPlaying
                // The index is stored before any broadcast is sent, so receivers of the play
                // action read the tapped position.
                state.currentIndex = position
                val autoToPlay =
                    PreferenceStore.get(activity, "key_auto_to_play", false) as Boolean
                if (!autoToPlay || !newPlay) {
                    activity.sendBroadcast(
                        IntentHelper.newActionIntent(
                            activity,
                            PlaylistActions.of(MusicApplication.getInstance()).playAction()
                        )
                    )
                }
                if (autoToPlay) {
                    activity.sendBroadcast(
                        IntentHelper.newActionIntent(
                            activity,
                            PlaylistActions.of(MusicApplication.getInstance()).autoPlayAction()
                        )
                    )

                    // The activity start and its transition override happen on Main, right after
                    // the auto-play broadcast.
                    withContext(Dispatchers.Main) {
                        val intent =
                            IntentHelper.newIntent(
                                activity,
                                MusicApplication.getInstance().activityClass
                            )
                        // Opens the player activity on tab 0.
                        intent.putExtra(KEY_TAB_POSITION, 0)
                        activity.startActivity(intent)
                        // The transition is overridden right after startActivity: a fade-in when
                        // ScreenUtils asks for fades, otherwise bottom slide in and out.
                        if (ScreenUtils.useFadeTransition(activity)) activity.overridePendingTransition(
                            R.anim.fenvaro_player_fragment_fade_in,
                            0
                        )
                        else activity.overridePendingTransition(
                            R.anim.bottom_translate_in,
                            R.anim.bottom_translate_out
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns silently when detached or before initContent has set playbackState. Each call
     * rebuilds the adapter. In mode 1001, setupTrackList runs, then the current song is
     * highlighted and selection is enabled while playing. In any other mode, the grid store is
     * refilled, a layout manager is chosen, a new grid adapter with TrackListener is installed,
     * the scroll position is restored, and the current index is highlighted. The spinner is hidden
     * at the end in both modes.
     */
    private fun requestPlayAll() {
        val activity = getActivity()
        val state = playbackState
        if (activity == null || state == null) {
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            // The list is loaded on an IO thread and copied into tracks, which the shown adapter
            // reads, on the main thread. UI updates use the loaded list even if the copy throws.
            val list = MusicRepository.getRecentSongs(activity)
            val type = LayoutMode.getLayoutMode(activity)
            withContext(Dispatchers.Main) {
                try {
                    tracks.clear()
                    tracks.addAll(list)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The empty-state group is shown exactly when the loaded list is empty.
                emptyGroup?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                if (ScreenUtils.isTintEnabled(activity)) {
                    sortView?.setColorFilter(
                        PorterDuffColorFilter(
                            MusicApplication.getInstance().accentColor,
                            PorterDuff.Mode.SRC_IN
                        )
                    )
                }
                val colorStateList = ColorStateList.valueOf(MusicApplication.getInstance().accentColor)
                progressBar?.indeterminateTintList = colorStateList
                progressBar?.setIndeterminateTintMode(PorterDuff.Mode.SRC_ATOP)
                // The letter view is configured again with the new list on every reload.
                letterView?.configure(recyclerView!!, list, "track")
                // The title shows the number of tracks after the copy, formatted by TextFormatter.
                titleView?.text = TextFormatter.formatCount(activity, tracks.size)
                if (type == 1001) {
                    setupTrackList()
                    trackAdapter?.setSelectedTrack(state.currentSong)
                    // The service lookup is retried here, because it may have been null in
                    // initContent.
                    if (musicService == null) {
                        musicService = MusicService.getInstance()
                    }
                    if (musicService != null) {
                        trackAdapter?.setSelectionEnabled(musicService!!.isPlaying)
                    }
                } else {
                    // The store is cleared before it is refilled, so songs from an earlier load do
                    // not remain.
                    selection.getTracks().clear()
                    selection.setTracks(list)
                    recyclerView?.layoutManager =
                        if (list.isEmpty()) RecyclerViewBugLayoutManager(activity)
                        else GridLayoutManager(activity, 2)
                    gridAdapter = LibraryGridAdapter(activity, selection, "track", true, false)
                    gridAdapter?.setListener(TrackListener(this@ListeningFragment))
                    recyclerView?.adapter = gridAdapter
                    // The same range check as in setupTrackList: -1 or a stale index past the end
                    // skips the scroll.
                    if (selectedPosition >= 0 && selectedPosition < tracks.size) {
                        recyclerView?.scrollToPosition(AdSlots.toPosition(selectedPosition))
                    }
                    gridAdapter?.setSelection(state.currentIndex, state.currentSong)
                }
                progressBar?.visibility = View.GONE
            }
        }
    }

    /**
     * Changes only the highlight; it does not start playback. A position of 0 or more highlights
     * that row in the adapter for the current mode, and list mode also passes the current song. A
     * negative position redraws the list with no row selected: grid mode only notifies, while list
     * mode first passes the negative position to setSelectedPosition.
     */
    private fun playFromPosition(position: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            val type = LayoutMode.getLayoutMode(getActivity())
            withContext(Dispatchers.Main) {
                if (position >= 0) {
                    val state = playbackState
                    if (state != null) {
                        if (type == 1002) {
                            gridAdapter?.setSelection(position, state.currentSong)
                        } else {
                            trackAdapter?.setSelectedPosition(position)
                            trackAdapter?.setSelectedTrack(state.currentSong)
                        }
                    }
                } else {
                    if (type == 1002) {
                        if (gridAdapter != null) gridAdapter!!.notifyDataSetChanged()
                    } else {
                        AppLog.debug("")
                        if (trackAdapter != null) {
                            trackAdapter!!.setSelectedPosition(position)
                        }
                        if (trackAdapter != null) {
                            trackAdapter!!.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the six playlist actions that the receiver handles. From API 33 (TIRAMISU),
     * registerReceiver needs an explicit export flag, and RECEIVER_EXPORTED is passed; older
     * versions use the two-argument form.
     */
    private fun registerReceiver() {
        // The view is made again on each return from the back stack; the receiver is registered once.
        if (getActivity() == null || receiverRegistered) {
            return
        }
        // The flag is set before registering, so a failed registration is not attempted again.
        receiverRegistered = true
        val filter = IntentFilter()
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).reloadAction())
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).listChangedAction())
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).libraryChangedAction())
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).currentIndexChangedAction())
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).clearSelectionAction())
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).refreshAction())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (getActivity() != null) {
                getActivity()!!.registerReceiver(
                    receiver,
                    filter,
                    Context.RECEIVER_EXPORTED
                )
            }
        } else {
            if (getActivity() != null) {
                getActivity()!!.registerReceiver(receiver, filter)
            }
        }
    }

    /**
     * Posted to Main and skipped while the RecyclerView is computing a layout, so the adapter is
     * not changed mid-layout. A change that arrives then is dropped, not retried.
     */
    override fun onPlayingChanged(isPlaying: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            val view = recyclerView
            if (view != null && !view.isComputingLayout) {
                trackAdapter?.setSelectionEnabled(isPlaying)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (getActivity() != null) {
            // Every result goes to MusicProvider first, since its add and delete calls were
            // started with this fragment as host.
            MusicProvider.handleActivityResult(getActivity(), requestCode, resultCode, data)
        }
        // Only result code 101 for request 104 with a true hasCut extra shows the spinner and
        // posts message 1 after 500 ms. UiHandler turns that message into requestPlayAll.
        if (resultCode == 101 && requestCode == 104) {
            if (data != null) {
                val extras = data.extras
                if (extras != null) {
                    val hasCut = extras.getBoolean("hasCut")
                    if (hasCut) {
                        progressBar?.visibility = View.VISIBLE
                        uiHandler?.sendEmptyMessageDelayed(1, 500)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which the catch absorbs.
            if (getActivity() != null) getActivity()!!.unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        PlayStateNotifier.getInstance().unregister(this)
    }

    /**
     * Dispatches by view id: play-all, the add button (which opens the operating dialog with
     * position -1) and the sort button (which scrolls to the current song).
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.play_all) {
            val activity = activity
            if (activity == null || playbackState == null) {
                return
            }
            // An empty list only shows a toast.
            if (tracks.size == 0) {
                Toast.makeText(activity, activity.resources.getText(R.string.empty), Toast.LENGTH_SHORT)
                    .show()
                return
            }
            // The play mode is forced to 4 before the playlist is replaced.
            if (playbackState!!.playMode != 4) {
                playbackState!!.playMode = 4
            }
            // Ensures a playlist object exists, because its size is read below.
            if (playbackState!!.playlist == null) {
                playbackState!!.playlist = ArrayList<Song?>()
            }
            playbackState!!.replacePlaylist(tracks)
            // If the service exists and is idle, playback starts from the current index unchanged.
            // Otherwise, including when the service is null, a random index in [0, size) is
            // chosen, so a 10-song list gives 0 to 9. A play broadcast is sent and that row is
            // highlighted.
            if (musicService != null && !musicService!!.isPlaying) {
                activity.sendBroadcast(
                    IntentHelper.newActionIntent(
                        activity,
                        PlaylistActions.of(MusicApplication.getInstance()).playAction()
                    )
                )
            } else {
                if (playbackState!!.playlist.size > 0) {
                    playbackState!!.currentIndex = Random().nextInt(playbackState!!.playlist.size)
                    activity.sendBroadcast(
                        IntentHelper.newActionIntent(
                            activity,
                            PlaylistActions.of(MusicApplication.getInstance()).playAction()
                        )
                    )
                    playFromPosition(playbackState!!.currentIndex)
                }
            }
            // The play-all toast is shown in both branches.
            Toast.makeText(activity, activity.resources.getText(R.string.play_all), Toast.LENGTH_SHORT)
                .show()
        } else if (id == R.id.add_view) {
            showOperatingDialog(-1)
        } else if (id == R.id.sort_view) {
            // The id search runs on the Default dispatcher, and the scroll runs on Main.
            CoroutineScope(Dispatchers.Default).launch {
                val index = findCurrentIndex()
                withContext(Dispatchers.Main) {
                    if (recyclerView != null) recyclerView!!.scrollToPosition(
                        AdSlots.toPosition(
                            index
                        )
                    )
                }
            }
        }
    }

    /**
     * Listener for the linear track list. It checks the position range before touching tracks,
     * then follows the same steps as the grid's TrackListener: compare ids, replace the playlist,
     * highlight the row and start playback.
     */
    inner class TrackAdapterListener : TrackListAdapter.OnTrackItemListener {
        override fun onItemClick(position: Int) {
            if (playbackState == null) {
                return
            }
            if (getActivity() == null || position >= tracks.size || position < 0) return
            val song = playbackState!!.currentSong
            var currentId = -1L
            if (song != null) currentId = song.id
            val selected = tracks[position]
            val selectedId = selected?.id
            val isCurrent = selectedId != null && currentId == selectedId
            playbackState!!.replacePlaylist(tracks)
            trackAdapter?.setSelectedPosition(position)
            startPlayback(position, isCurrent)
        }

        override fun onItemMenuClick(view: View?, position: Int) {
            showMoreDialog(position)
        }

        override fun onItemLongClick(position: Int) {
            showOperatingDialog(position)
        }
    }

    /**
     * Needs at least one track, otherwise it shows the empty toast. The dialog is built only in
     * AdManager's onComplete callback. It receives the tracks with every checked flag cleared,
     * deleteOperating set to false, and the clicked position, which is -1 when opened from the add
     * button.
     */
    private fun showOperatingDialog(position: Int) {
        if (tracks.size > 0) {
            AdManager.finishWithCallback(
                activity,
                object : AdManager.AdCallback {
                    override fun onComplete() {
                        val musicOperatingDialog = MusicOperatingDialog()
                        val transaction = childFragmentManager.beginTransaction()
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        val songs = OperatingData()
                        // Checked flags are cleared on every item the data holds, so the dialog
                        // opens with nothing selected.
                        songs.setItems(tracks)
                        for (song in songs.getItems()) {
                            if (song.isChecked) {
                                song.isChecked = false
                            }
                        }
                        musicOperatingDialog.setMusicList(songs, "track", false)
                        musicOperatingDialog.setOperatingListener(OperatingListener())
                        val args = Bundle()
                        args.putBoolean("deleteOperating", false)
                        args.putInt("clickPosition", position)
                        musicOperatingDialog.setArguments(args)
                        musicOperatingDialog.show(
                            childFragmentManager,
                            "OperatingFragmentDialog"
                        )
                    }
                })

        } else {
            val activity = activity
            if (activity == null) {
                return
            }
            Toast.makeText(activity, activity.resources.getText(R.string.empty), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * After a delete in mode 1001, the track adapter is given the returned list and the current
     * song, while grid mode is left unchanged. Changes and refreshes reload through
     * requestPlayAll.
     */
    inner class OperatingListener : MusicOperatingDialog.OperatingListener {
        override fun onMusicDeleted(list: List<Song>?) {
            CoroutineScope(Dispatchers.IO).launch {
                val activity = getActivity()
                if (activity == null) {
                    return@launch
                }
                val state = playbackState
                if (state != null) {
                    val type = LayoutMode.getLayoutMode(activity)
                    withContext(Dispatchers.Main) {
                        if (type == 1001) {
                            trackAdapter?.setTracks(list, state.currentSong)
                        }
                    }
                }
            }
        }

        override fun onMusicChanged(list: List<Song>?) {
            requestPlayAll()
        }

        override fun onRefresh(list: List<Song>?) {
            requestPlayAll()
        }

        override fun onMusicRemoved(list: List<Song>?) {
        }
    }

    /**
     * Runs on the main looper. Message 1 triggers requestPlayAll, and the weak reference makes a
     * delayed message do nothing once the fragment has been collected.
     */
    private class UiHandler internal constructor(fragment: ListeningFragment?) :
        Handler(Looper.getMainLooper()) {
        private val weakFragment: WeakReference<ListeningFragment?>

        init {
            weakFragment = WeakReference<ListeningFragment?>(fragment)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val fragment = weakFragment.get()
            if (msg.what == 1) if (fragment != null) {
                fragment.requestPlayAll()
            }
        }
    }

    /**
     * Sets the fragment's sort view to GONE. The scroll listener posts it 2000 ms after scrolling
     * goes idle and cancels it on drag.
     */
    private class HideLetterRunnable internal constructor(fragment: ListeningFragment?) :
        Runnable {
        private val weakFragment: WeakReference<ListeningFragment?>

        init {
            weakFragment = WeakReference<ListeningFragment?>(fragment)
        }

        override fun run() {
            val trackFragment = weakFragment.get()
            val sortView = if (trackFragment?.sortView == null) null else trackFragment?.sortView
            if (sortView != null) sortView!!.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Extra key that tells the opened player activity which tab to show; startPlayback always
         * puts 0.
         */
        private const val KEY_TAB_POSITION = "tab_position"
    }
}
