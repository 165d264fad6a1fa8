/*
 * Shows the play queue as a bottom dialog with a horizontal row of song actions above a list of
 * queued songs. Every queue edit (drag reorder, row removal, row tap, clear) writes straight into
 * the playlist and shuffledPlaylist of the shared MusicApplication instance, then announces the
 * change with broadcasts built from PlaylistActions. Playback state comes back two ways:
 * PlayRefreshReceiver moves the highlighted row on refresh broadcasts, and PlayStateNotifier
 * callbacks are posted to the main handler to toggle the playing indicator. onCreateView runs
 * bindViews before setupViews, setSimpleMode must be called before that, and onDestroy unregisters
 * the receiver and the notifier listener.
 */
package app.library.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CategoryAdapter
import app.adapter.SongAdapter
import app.fragment.LibraryBaseFragment
import app.image.MusicProvider
import model.Album
import model.Artist
import model.Song
import app.music.CountFormatter
import app.music.DialogAnimations
import app.music.IntentHelper
import app.music.MusicOps
import app.music.MusicRepository
import app.music.NetworkUtil
import app.music.PlaylistActions
import app.music.SubscriptionHelper
import playstate.PlayStateNotifier
import app.player.ColorIds
import app.player.MusicApplication
import app.callback.ResultCallback
import app.res.AnimIds
import app.res.IconIds
import app.res.LayoutIds
import app.res.StringIds
import app.res.ViewIds
import logging.AppLog
import sleeptimer.SleepTimerCallback
import app.timer.AttributeUtil
import app.ui.musiclist.DetailFragmentDialog
import com.fenvaro.musiceffect.activity.EffectAdjustActivity
import com.fenvaro.musiclib.service.MusicService
import com.fenvaro.musiclib.tempo.TempoDialog
import com.fenvaro.musiclib.view.dialog.AddToPlaylistDialog
import com.fenvaro.musiclib.view.dialog.ClearPlaylistDialog
import com.fenvaro.musiclib.view.dialog.DeleteSongDialog
import com.fenvaro.musiclib.view.dialog.ShareDialog
import com.fenvaro.musiclib.view.dialog.SongActionsDialog
import com.fenvaro.musiclib.view.recycler.views.RecyclerViewBugLayoutManager

/**
 * Serves as the click listener for the clear button, the SongAdapter listener for row taps,
 * removals and drag handles, the CategoryAdapter listener for the action row, and the
 * PlayStateNotifier listener. Each of these handlers reads musicManager and returns early while it
 * is still null.
 */
class PlaylistDialogFragment : LibraryBaseFragment(), View.OnClickListener, SongAdapter.Listener, CategoryAdapter.Listener, PlayStateNotifier.Listener {

    private var songList: RecyclerView? = null
    private var songAdapter: SongAdapter? = null
    private var clearButton: ImageView? = null
    private var countText: TextView? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Assigned in setupViews from MusicApplication.getInstance(). Handlers that run before that
     * assignment find it null and do nothing.
     */
    private var musicManager: MusicApplication? = null
    private var playRefreshReceiver: PlayRefreshReceiver? = null
    /**
     * Written with the current song's id when a drag starts and before a row is removed.
     */
    private var lastSongId: Long = 0
    /**
     * Set only when the removed row was the playing song. PlayRefreshReceiver consumes it once
     * playback has stopped and resets it, so its follow-up broadcast goes out once per removal.
     */
    private var currentRemoved: Boolean = false

    /**
     * Hides the clear button, the action row and its divider, and skips drag setup. bindViews and
     * setupViews both read it, so it has to be set before the view exists.
     */
    private var simpleMode: Boolean = false
    private var categoryList: RecyclerView? = null

    /**
     * Bound to the main looper, so play-state updates from PlayStateNotifier reach the adapter on
     * the UI thread. Its pending posts are dropped in onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Attaches drag-to-reorder to the song list, and does nothing while there is no playlist.
     * Swipe flags are zero and long-press drag is off, so a drag starts only from onStartDrag, and
     * onSwiped never receives an event.
     */
    private fun setupItemTouch() {
        val manager = musicManager
        if (manager?.playlist == null) return

        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                val mm = musicManager ?: return
                if (mm.playlist == null) return

                when (actionState) {
                    ItemTouchHelper.ACTION_STATE_DRAG -> {
                        // Records the current song's id as soon as a row is picked up.
                        lastSongId = mm.currentSong!!.id
                    }
                    ItemTouchHelper.ACTION_STATE_IDLE -> {
                        // RecyclerView rejects adapter changes while it is computing a layout, so
                        // the full refresh is skipped in that case and the rows keep their in-drag
                        // order.
                        if (songList != null && !songList!!.isComputingLayout) {
                            songAdapter?.updateList(mm.playlist, mm.currentSong)
                        }
                        // Sync the shuffled copy with the reordered queue once dragging ends
                        val act = activity ?: return
                        mm.shuffledPlaylist?.clear()
                        mm.shuffledPlaylist?.addAll(mm.playlist!!)
                        // The queueAction broadcast goes out after the shuffled copy is rebuilt,
                        // so receivers see both lists in the same order.
                        act.sendBroadcast(
                            IntentHelper.newActionIntent(act,
                                PlaylistActions.of(MusicApplication.getInstance()).queueAction))
                    }
                }
            }

            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val lm = recyclerView.layoutManager
                // A grid lets a row move in four directions, while a linear list allows only
                // vertical moves. The second argument of zero turns swiping off.
                val dragFlags = if (lm is GridLayoutManager) ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else ItemTouchHelper.UP or ItemTouchHelper.DOWN
                return makeMovementFlags(dragFlags, 0)
            }

            override fun isLongPressDragEnabled(): Boolean = false

            // Called once for each step of a drag. The playing index follows the rows. If the
            // dragged row is playing, the index becomes toPosition. If the row being stepped over
            // is playing, the index takes fromPosition. For example, with song 3 playing, dragging
            // 3 to 4 gives index 4, and dragging 4 to 3 also gives index 4. The service's
            // mLastPosition and the adapter's highlight are updated to match.
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val fromPosition = viewHolder.bindingAdapterPosition
                val toPosition = target.bindingAdapterPosition

                if (songAdapter != null && songAdapter!!.getPlayingPosition() == fromPosition) {
                    musicManager?.currentIndex = toPosition
                    MusicService.getInstance().mLastPosition = toPosition
                    songAdapter?.setPlayingPosition(toPosition)
                } else if (songAdapter != null && songAdapter!!.getPlayingPosition() == toPosition) {
                    musicManager?.currentIndex = fromPosition
                    MusicService.getInstance().mLastPosition = fromPosition
                    songAdapter?.setPlayingPosition(fromPosition)
                }

                AppLog.debug("fromPosition=${fromPosition}_toPosition=${toPosition}_curPlayPos=${musicManager?.currentIndex}")

                // Adjacent swaps shift a block of rows instead of exchanging two items. Moving 1
                // to 4 swaps (1,2), (2,3), (3,4): the item lands at 4 and items 2 to 4 each move
                // up one. Moving 4 to 1 swaps (4,3), (3,2), (2,1).
                if (fromPosition < toPosition) {
                    for (i in fromPosition until toPosition) java.util.Collections.swap(musicManager?.playlist, i, i + 1)
                } else {
                    for (i in fromPosition downTo toPosition + 1) java.util.Collections.swap(musicManager?.playlist, i, i - 1)
                }
                // Only animates the moved row. The full list refresh and the shuffled-copy sync
                // wait for ACTION_STATE_IDLE.
                songAdapter?.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) { }
        })
        itemTouchHelper?.attachToRecyclerView(songList)
    }

    /**
     * Asks for confirmation before clearing. On confirm, both lists are emptied only when both
     * exist. The service's last song is cleared, the adapter shows an empty list with no current
     * song, the count reads zero, and clear, queue-empty and playlist-changed broadcasts go out in
     * that order. The confirm dialog and this fragment are dismissed even when nothing was
     * cleared.
     */
    private fun confirmClearPlaylist() {
        val act = activity ?: return
        val clearDialog = ClearPlaylistDialog(act,
            getString(StringIds.clearPlaylistTitle), getString(StringIds.clearPlaylistMessage))
        clearDialog.setListener(object : ClearPlaylistDialog.Listener {
            override fun onConfirm() {
                val mm = musicManager ?: return
                if (mm.playlist != null) {
                    val shuffled = mm.shuffledPlaylist
                    if (shuffled != null) {
                        shuffled.clear()
                        mm.playlist!!.clear()
                        MusicService.getInstance()?.mLastMusic = null
                        songAdapter?.updateList(mm.playlist, null)
                        countText?.text = CountFormatter.format(context, 0)
                        act.sendBroadcast(IntentHelper.newActionIntent(act,
                            PlaylistActions.of(MusicApplication.getInstance()).clearAction))
                        act.sendBroadcast(IntentHelper.newActionIntent(act,
                            PlaylistActions.of(MusicApplication.getInstance()).queueEmptyAction))
                        act.sendBroadcast(IntentHelper.newActionIntent(act,
                            PlaylistActions.of(MusicApplication.getInstance()).playlistChangedAction))
                    }
                }
                clearDialog.dismiss()
                dismissSelf()
            }

            // Cancelling closes only the confirmation dialog and leaves the queue dialog open.
            override fun cancel() {
                clearDialog.dismiss()
            }
        })
        clearDialog.show()
    }

    /**
     * Handles the choices from SongActionsDialog, always for the current song. The lyric and cover
     * actions wait for a ResultCallback: on success they send playAction and dismiss this fragment
     * only while the activity is still alive, and on failure they leave it open.
     */
    inner class SongMenuListener : SongActionsDialog.Listener {
        override fun onDownloadLyric() {
            val act = activity ?: return
            val mm = musicManager ?: return
            val songCurrent = mm.currentSong ?: return
            val listener = object : ResultCallback {
                override fun onResult(success: Boolean, id: Long, path: String, type: Int, code: Int) {
                    if (success) {
                        act.sendBroadcast(IntentHelper.newActionIntent(act,
                            PlaylistActions.of(MusicApplication.getInstance()).playAction))
                        if (!act.isDestroyed && !act.isFinishing) {
                            dismissSelf()
                        }
                    }
                }
            }
            MusicProvider.downloadLyric(act, songCurrent.id, 0, 0, listener)
        }
        /**
         * With no current song, shows a toast and starts no download.
         */
        override fun onCoverFromFile() {
            val act = activity ?: return
            val songCurrent = musicManager?.currentSong ?: run {
                Toast.makeText(act, act.getString(app.player.StringIds.noSongPlaying), Toast.LENGTH_SHORT).show(); return
            }
            val callback = object : ResultCallback {
                override fun onResult(success: Boolean, id: Long, path: String, type: Int, code: Int) {
                    if (success) {
                        act.sendBroadcast(IntentHelper.newActionIntent(act,
                            PlaylistActions.of(MusicApplication.getInstance()).playAction))
                        if (!act.isDestroyed && !act.isFinishing) {
                            dismissSelf()
                        }
                    }
                }
            }
            MusicProvider.downloadCover(act, songCurrent.id, 0, songCurrent.path, callback)
        }
        /**
         * Unlike the other two actions, this one does not wait for a callback; it dismisses as
         * soon as its broadcasts are sent.
         */
        override fun onRemoveCover() {
            val act = activity ?: return
            // Deletes the current song's cover, then sends play and clear broadcasts in that order.
            MusicOps.deleteCover(context, musicManager?.currentSong)
            act.sendBroadcast(IntentHelper.newActionIntent(act,
                PlaylistActions.of(MusicApplication.getInstance()).playAction))
            act.sendBroadcast(IntentHelper.newActionIntent(act,
                PlaylistActions.of(MusicApplication.getInstance()).clearAction))
            if (!act.isDestroyed && !act.isFinishing) {
                dismissSelf()
            }
        }
    }

    /**
     * Builds the action row from the parallel titleIds and iconIds arrays, with one map per index
     * holding "title" and "icon". It then wires the song list to the manager's playlist,
     * highlights and scrolls to currentIndex, and registers for playback updates. It depends on
     * the views bound by bindViews.
     */
    private fun setupViews() {
        musicManager = MusicApplication.getInstance()
        val manager = musicManager ?: return

        val categories = ArrayList<Map<String, Int>>()
        // Walks the indices of titleIds and reads iconIds at the same index, so both arrays must
        // have the same length.
        for (i in titleIds.indices) {
            val map = HashMap<String, Int>()
            map["title"] = titleIds[i]
            map["icon"] = iconIds[i]
            categories.add(map)
        }
        categoryList?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        categoryList?.setHasFixedSize(true)
        categoryList?.adapter = CategoryAdapter(categories, this, context)

        songList?.setHasFixedSize(true)
        songList?.layoutManager = RecyclerViewBugLayoutManager(getActivity())
        // The last argument is passed as false, and simpleMode is passed through to the adapter.
        songAdapter = SongAdapter(getActivity(), manager.playlist, simpleMode, false)
        songList?.adapter = songAdapter
        // The current song and index are set before scrolling, so the row brought into view is
        // already highlighted.
        songAdapter?.setPlayingInfo(manager.currentSong, manager.currentIndex)
        songList?.scrollToPosition(manager.currentIndex)
        songAdapter?.setListener(this)

        // A null playlist shows a count of zero.
        if (manager.playlist != null) countText?.text = CountFormatter.format(context, manager.playlist!!.size) else countText?.text = CountFormatter.format(context, 0)

        // Registered here and unregistered in onDestroy.
        registerPlayReceiver()
        if (!simpleMode) setupItemTouch()
        // Seeds the playing indicator from the service. Later changes arrive through
        // onPlayingChanged.
        if (songAdapter != null && MusicService.getInstance() != null) songAdapter?.setPlaying(MusicService.getInstance().isPlaying)

        PlayStateNotifier.getInstance().register(this)

        // An empty or missing queue disables the clear button and dims it to half opacity.
        if (manager.playlist == null || manager.playlist!!.size <= 0) {
            clearButton?.isEnabled = false
            clearButton?.alpha = 0.5f
        }
    }

    /**
     * Listens only for the refresh action, on the host activity. From API 33 it uses the overload
     * that takes a flag and passes RECEIVER_EXPORTED; older versions use the two-argument
     * overload.
     */
    private fun registerPlayReceiver() {
        if (getActivity() == null) return
        playRefreshReceiver = PlayRefreshReceiver()
        val filter = IntentFilter()
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).refreshAction)
        if (Build.VERSION.SDK_INT >= 33) getActivity()?.registerReceiver(playRefreshReceiver, filter, Context.RECEIVER_EXPORTED)
        else getActivity()?.registerReceiver(playRefreshReceiver, filter)
    }

    /**
     * On each refresh broadcast, moves the highlighted row to the manager's current index. It then
     * checks whether a removal of the playing song is still waiting to be finished.
     */
    inner class PlayRefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return
            val action = intent.action ?: return
            if (action == PlaylistActions.of(MusicApplication.getInstance()).refreshAction) {
                val mm = musicManager ?: return
                songAdapter?.updatePlayingPosition(mm.currentIndex)
                // The playing song was removed: move on once playback has stopped
                if (currentRemoved && MusicService.getInstance() != null && !MusicService.getInstance().isPlaying) {
                    // The flag is cleared before the broadcast, so a later refresh does not send
                    // removeAction a second time.
                    currentRemoved = false
                    val act = getActivity()
                    if (act != null) {
                        act.sendBroadcast(IntentHelper.newActionIntent(act,
                            PlaylistActions.of(MusicApplication.getInstance()).removeAction))
                    }
                }
            }
        }
    }

    /**
     * The clear button and count views are cast directly, so the layout must hold an ImageView and
     * a TextView under those ids. In simple mode the clear button, action row and divider are
     * hidden.
     */
    private fun bindViews(view: View) {
        categoryList = view.findViewById(ViewIds.categoryList)
        songList = view.findViewById(ViewIds.songList)
        clearButton = view.findViewById<View>(ViewIds.clearPlaylist) as ImageView
        countText = view.findViewById<View>(ViewIds.songCount) as TextView
        clearButton?.setOnClickListener(this)
        if (simpleMode) {
            clearButton?.visibility = View.GONE
            categoryList?.visibility = View.GONE
            view.findViewById<View>(ViewIds.categoryDivider).visibility = View.GONE
        }
    }

    /**
     * Only takes effect if it is called before onCreateView, because the hidden views and the drag
     * setup are decided there.
     */
    fun setSimpleMode(m: Boolean) { simpleMode = m }

    /**
     * Removes the row at position from the queue. A one-item queue is emptied in both lists, and
     * queue-empty and playlist-changed broadcasts follow. Otherwise, if the row is the playing
     * song (same id and currentIndex equals position), currentRemoved is set and removeAction is
     * sent before the removal. The shuffled copy is then rebuilt from the queue. Every path ends
     * by refreshing the adapter and count and sending updateAction.
     */
    override fun onSongRemoved(position: Int) {
        if (position < 0) return
        val mm = musicManager ?: return
        val act = activity ?: return
        if (mm.playlist == null) return

        currentRemoved = false
        if (mm.playlist!!.size == 1) {
            mm.playlist!!.removeAt(position)
            mm.shuffledPlaylist!!.removeAt(position)
            MusicService.getInstance()?.mLastMusic = null
            act.sendBroadcast(IntentHelper.newActionIntent(act,
                PlaylistActions.of(MusicApplication.getInstance()).queueEmptyAction))
            act.sendBroadcast(IntentHelper.newActionIntent(act,
                PlaylistActions.of(MusicApplication.getInstance()).playlistChangedAction))
        } else {
            val songCurrent = mm.currentSong
            if (songCurrent != null) {
                lastSongId = songCurrent.id
                val song = mm.playlist!![position]
                if (song != null && songCurrent.id == song.id && mm.currentIndex == position) {
                    currentRemoved = true
                    MusicService.getInstance().mLastMusic = null
                    act.sendBroadcast(IntentHelper.newActionIntent(act,
                        PlaylistActions.of(MusicApplication.getInstance()).removeAction))
                }
            }
            mm.playlist!!.removeAt(position)
            mm.shuffledPlaylist?.clear()
            mm.shuffledPlaylist?.addAll(mm.playlist!!)
            // The index correction applies only to rows above the playing one. With song 5
            // playing, removing row 2 moves currentIndex and the service's mLastPosition to 4.
            // Removing row 7 changes neither.
            if (position < mm.currentIndex) {
                songAdapter?.notifyCurrentRemoved()
                if (MusicService.getInstance() != null) MusicService.getInstance().mLastPosition--
            }
            // currentRemoved is only set when position equals currentIndex, so it never overlaps
            // this decrement. When the playing row itself is removed, the index stays put and now
            // points at the song that followed it.
            if (!currentRemoved && position < mm.currentIndex) mm.currentIndex--
        }
        songAdapter?.updateList(mm.playlist, mm.currentSong)
        countText?.text = CountFormatter.format(context, mm.playlist!!.size)
        act.sendBroadcast(IntentHelper.newActionIntent(act,
            PlaylistActions.of(MusicApplication.getInstance()).updateAction))
    }

    /**
     * Called by PlayStateNotifier. The update is posted to the main handler, not applied inline.
     */
    override fun onPlayingChanged(playing: Boolean) {
        handler.post { applyPlayingState(playing) }
    }

    private fun applyPlayingState(playing: Boolean) {
        // An update that arrives during a layout pass is dropped, not retried. The indicator
        // catches up on the next change.
        if (songList == null || songList!!.isComputingLayout) return
        songAdapter?.setPlaying(playing)
    }

    /**
     * Handles the action-row taps. menuId is one of the titleIds values. Without a current song it
     * only shows a toast. For songs whose type is 7, add-to-playlist, song actions, album and
     * artist show the upgrade prompt instead, and song info picks the local lookup instead of the
     * online one.
     */
    override fun onMenuItemSelected(menuId: Int) {
        val mm = musicManager
        val songCurrent = mm?.currentSong ?: run {
            if (getActivity() != null) Toast.makeText(getActivity(), getString(app.player.StringIds.noSongPlaying), Toast.LENGTH_SHORT).show()
            return
        }
        if (getActivity() == null) return
        val act = activity ?: return
        when (menuId) {
            app.player.StringIds.addToPlaylist -> {
                if (songCurrent.type == 7) { SubscriptionHelper.showUpgrade(act); return }
                val songs = ArrayList<Song>()
                songs.add(songCurrent)
                // The add dialog runs in the child fragment manager. Adding only logs the count;
                // this fragment is dismissed only when the add dialog is cancelled.
                val addDialog = AddToPlaylistDialog()
                val transitionAdd = childFragmentManager.beginTransaction()
                transitionAdd.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                addDialog.setSongs(songs)
                addDialog.setListener(object: AddToPlaylistDialog.Listener {
                    override fun onAdded(count: Int) { AppLog.debug("BottomPlayDialog count ==$count") }
                    override fun cancel() {
                        act.let {
                            if (!it.isDestroyed && !it.isFinishing) {
                                dismissSelf()
                            }
                        }
                    }
                })
                addDialog.show(transitionAdd, "AddPlaylistFragmentDialog")
            }

            StringIds.sleepTimer -> {
                // The picker gets the theme, normal, icon and accent colours. A chosen duration
                // starts the service's sleep timer, choosing none does nothing, and this dialog
                // stays open either way.
                AttributeUtil.showSleepTimerPicker(act, MusicApplication.getInstance().getThemeColor(act),
                    ContextCompat.getColor(act, MusicApplication.getInstance().getNormalColor()),
                    ContextCompat.getColor(act, MusicApplication.getInstance().getIconRes()),
                    MusicApplication.getInstance().getAccentColor(), object : SleepTimerCallback {
                        override fun onNone() { }
                        override fun onDurationSelected(milliseconds: Long) { MusicService.getInstance().startSleepTimer(milliseconds) }
                    })
            }

            StringIds.equalizer -> {
                // Opens the effect screen with the custom enter and exit animations, then
                // dismisses this dialog.
                startActivity(IntentHelper.newIntent(act, EffectAdjustActivity::class.java))
                act.overridePendingTransition(AnimIds.activityEnter, AnimIds.activityExit)
                act.let {
                    if (!it.isDestroyed && !it.isFinishing) {
                        dismissSelf()
                    }
                }
            }

            app.player.StringIds.songActions -> {
                if (songCurrent.type == 7) { SubscriptionHelper.showUpgrade(act); return }
                val dialog = SongActionsDialog(act)
                dialog.setListener(SongMenuListener())
                dialog.show()
            }

            StringIds.share -> {
                // On a successful share, the application context sends songChangedAction. This
                // dialog is dismissed right after the share dialog is shown, without waiting for
                // its result.
                val mm = MusicApplication.getInstance()
                val shareDialog = ShareDialog(act, mm.currentSong, ColorIds.shareDialogColor)
                shareDialog.setCallback(object : ShareDialog.Callback {
                    override fun onCancel() { }
                    override fun onFailure() { }
                    override fun onSuccess() {
                        if (MusicApplication.getInstance() != null) {
                            val app = MusicApplication.getInstance()
                            app.sendBroadcast(IntentHelper.newActionIntent(app,
                                PlaylistActions.of(MusicApplication.getInstance()).songChangedAction))
                        }
                    }
                })
                shareDialog.show()
                act.let {
                    if (!it.isDestroyed && !it.isFinishing) {
                        dismissSelf()
                    }
                }
            }

            StringIds.tempo -> {
                // The tempo dialog is shown on the parent fragment manager, not the child manager
                // of this fragment, which is dismissed right after. Pitch and speed changes go to
                // the service as they happen.
                TempoDialog.newInstance(object : TempoDialog.TempoCallback {
                    override fun onPitchChanged(pitch: Float) { if (MusicService.getInstance() != null) MusicService.getInstance().onPlaybackPitch(pitch) }
                    override fun onSpeedChanged(speed: Float) { if (MusicService.getInstance() != null) MusicService.getInstance().onPlaybackSpeed(speed) }
                }).show(parentFragmentManager, "TempoDialogFragment")
                act.let {
                    if (!it.isDestroyed && !it.isFinishing) {
                        dismissSelf()
                    }
                }
            }

            StringIds.album -> {
                if (songCurrent.type == 7) { SubscriptionHelper.showUpgrade(act); return }
                showDetailByType("album")
                act.let {
                    if (!it.isDestroyed && !it.isFinishing) {
                        dismissSelf()
                    }
                }
            }

            StringIds.artist -> {
                if (songCurrent.type == 7) { SubscriptionHelper.showUpgrade(act); return }
                showDetailByType("artist")
                act.let {
                    if (!it.isDestroyed && !it.isFinishing) {
                        dismissSelf()
                    }
                }
            }

            StringIds.deleteSong -> {
                val deleteDialog = DeleteSongDialog(act, songCurrent)
                // requestWindowFeature has to come before show, because the window feature must be
                // set before content is added. This fragment closes only after onDeleted.
                deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                deleteDialog.show()
                deleteDialog.setCallback(object : DeleteSongDialog.Callback {
                    override fun onDeleted() { if (!act.isDestroyed && !act.isFinishing) dismissSelf() }
                })
            }

            StringIds.songInfo -> {
                if (songCurrent.type == 7) NetworkUtil.showLocalInfo(act, songCurrent.title)
                else NetworkUtil.showOnlineInfo(act, songCurrent.title)
                act.let {
                    if (!it.isDestroyed && !it.isFinishing) {
                        dismissSelf()
                    }
                }
            }
        }
    }

    /**
     * Accepts only "artist" or "album"; any other string does nothing. A lookup whose name is
     * empty counts as not found and shows a toast instead of the detail view.
     */
    private fun showDetailByType(type: String) {
        val act = getActivity() ?: return
        val song = musicManager?.currentSong ?: return
        if ("artist" == type) {
            val artist = MusicRepository.getArtistById(act, song.artistId)
            if (TextUtils.isEmpty(artist.name)) Toast.makeText(act, act.getString(app.player.StringIds.noArtistFound), Toast.LENGTH_SHORT).show() else showArtistDetail(artist)
        } else if ("album" == type) {
            val album = MusicRepository.getAlbumById(act, song.albumId)
            if (TextUtils.isEmpty(album.name)) Toast.makeText(act, act.getString(app.player.StringIds.noAlbumFound), Toast.LENGTH_SHORT).show() else showAlbumDetail(album)
        }
    }

    /**
     * Opens a DetailFragmentDialog in the activity's fragment manager for the album's songs, using
     * the bundle keys DetailFragmentDialog reads. When the detail dialog finishes, this dialog is
     * dismissed if the activity is still alive; cancelling it leaves this dialog open.
     */
    private fun showAlbumDetail(album: Album) {
        val act = getActivity() ?: return
        val detailDialog = DetailFragmentDialog()
        val lastManager = act.supportFragmentManager
        var transition: FragmentTransaction? = null
        if (lastManager != null) transition = lastManager.beginTransaction()
        transition?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        val arg = Bundle()
        arg.putString("musicType", "album_music")
        arg.putLong("libraryPlayId", album.id)
        arg.putString("libraryName", album.name)
        arg.putBoolean("isShowPlayBottom", false)
        arg.putBoolean("isPaddingBottom", true)
        arg.putBoolean("isShowMarquee", true)
        detailDialog.setArguments(arg)
        if (transition != null) detailDialog.show(transition, "DetailFragmentDialog")
        detailDialog.setDetailListener(object : DetailFragmentDialog.DetailDialogCallback {
            override fun onCancelled() { }
            override fun onFinished() { if (!act.isDestroyed && !act.isFinishing) dismissSelf() }
        })
    }

    /**
     * Same flow as showAlbumDetail, but with the "artist_music" type and the artist's id and name.
     */
    private fun showArtistDetail(artist: Artist) {
        val act = getActivity() ?: return
        AppLog.info("goToArtistDetail_artist.getId()=" + artist.id)
        val detailDialog = DetailFragmentDialog()
        val fragmentManager = act.supportFragmentManager
        val transition = fragmentManager.beginTransaction()
        transition.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        val arg = Bundle()
        arg.putString("musicType", "artist_music")
        arg.putLong("libraryPlayId", artist.id)
        arg.putString("libraryName", artist.name)
        arg.putBoolean("isShowPlayBottom", false)
        arg.putBoolean("isPaddingBottom", true)
        arg.putBoolean("isShowMarquee", true)
        detailDialog.setArguments(arg)
        detailDialog.show(transition, "DetailFragmentDialog")
        detailDialog.setDetailListener(object : DetailFragmentDialog.DetailDialogCallback {
            override fun onCancelled() { }
            override fun onFinished() { if (!act.isDestroyed && !act.isFinishing) dismissSelf() }
        })
    }

    /**
     * Handles a tap on a queue row. If the tapped row is not the highlighted one but holds the
     * same song id as the current song, the service's last song is cleared. The highlight and
     * currentIndex then move to the row, and removeAction is sent, the same broadcast used after
     * removing the playing song.
     */
    override fun onSongSelected(position: Int) {
        val mm = musicManager ?: return
        val act = activity ?: return
        if (songAdapter == null || position < 0) return
        if (songAdapter!!.getPlayingPosition() != position) {
            val songCurrent = mm.currentSong
            val list = mm.playlist
            if (list != null && position < list.size) {
                val song = mm.playlist!![position]
                if (songCurrent != null && song != null && songCurrent.id == song.id) {
                    MusicService.getInstance()?.mLastMusic = null
                }
            }
        }
        songAdapter?.updatePlayingPosition(position)
        mm.currentIndex = position
        act.sendBroadcast(IntentHelper.newActionIntent(act, PlaylistActions.of(MusicApplication.getInstance()).removeAction))
    }

    /**
     * Fired by the adapter's drag handle, since long-press drag is off. In simple mode
     * itemTouchHelper is null, so nothing happens.
     */
    override fun onStartDrag(holder: RecyclerView.ViewHolder) { itemTouchHelper?.startDrag(holder) }

    override fun onClick(v: View) { if (v.id == ViewIds.clearPlaylist) confirmClearPlaylist() }

    /**
     * bindViews has to run first, because setupViews configures the views it looks up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(LayoutIds.dialogPlaylist, container, false)
        bindViews(v)
        setupViews()
        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        if (playRefreshReceiver != null && getActivity() != null) {
            // unregisterReceiver throws when the receiver is not registered, so that exception is
            // caught and ignored.
            try { getActivity()?.unregisterReceiver(playRefreshReceiver) } catch (ignored: Exception) { }
        }
        PlayStateNotifier.getInstance().unregister(this)
        // Drops queued play-state posts, so applyPlayingState does not run after destroy.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Restyles the dialog window on every start. It gets a transparent background, the default
     * dialog animation, bottom gravity, full width, and a height of 55% of the display height, for
     * example 1100 px on a 2000 px screen.
     */
    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        dialog?.let {
            val window = it.window
            window?.let { w ->
                w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val params = w.attributes
                params.windowAnimations = DialogAnimations.defaultStyle()
                val dm = DisplayMetrics()
                if (getActivity() != null) getActivity()?.windowManager?.defaultDisplay?.getMetrics(dm)
                params.gravity = Gravity.BOTTOM
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = (dm.heightPixels * 0.55).toInt()
                w.attributes = params
            }
        }
    }

    /**
     * Parallel arrays: entry i of titleIds pairs with entry i of iconIds, and their order sets the
     * order of the action row. The title values are also the menuId values that onMenuItemSelected
     * switches on.
     */
    companion object {
        private val titleIds = intArrayOf(
            StringIds.addToPlaylist, StringIds.equalizer, StringIds.songActions, StringIds.share, StringIds.tempo,
            StringIds.sleepTimer, StringIds.album, StringIds.artist, StringIds.deleteSong, StringIds.songInfo
        )
        private val iconIds = intArrayOf(
            IconIds.icAddToPlaylist, IconIds.icEqualizer, IconIds.icSongActions, IconIds.icShare, IconIds.icTempo,
            IconIds.icSleepTimer, IconIds.icAlbum, IconIds.icArtist, IconIds.icDeleteSong, IconIds.icSongInfo
        )
    }
}
