/*
 * Shows a checkable list of songs or playlists and applies one action to the checked entries:
 * delete, remove from a library playlist, insert after the playing song, append to the queue, add
 * to a playlist, or reorder by drag. The caller supplies OperatingData, a type string and
 * arguments before the view exists. onCreateView binds views, picks visible buttons from the
 * arguments, then builds the adapter and the drag helper. Check state lives on the Song and
 * playlist objects, and every action reads it back through collectChecked or countChecked.
 * Deletion runs on coroutines, edits the shared player queue and history, and returns to the main
 * thread through OperatingHandler messages.
 */
package com.fenvaro.musiclib.view.dialog

import adapter.MusicOperatingAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.player.ColorIds
import app.player.DrawableIds
import app.res.LayoutIds
import app.player.MusicApplication
import app.res.ViewIds
import base.BaseMusicListDialog
import com.fenvaro.musiclib.service.MusicService
import com.fenvaro.musiclib.view.recycler.views.RecyclerViewBugLayoutManager
import config.MusicSource
import data.OperatingData
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import java.util.ConcurrentModificationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import app.delete.DeleteMusicHelper
import model.Song
import store.MusicStore
import app.res.StringIds
import app.music.IntentHelper
import app.music.NetworkUtil
import app.music.PlaylistActions
import app.music.ScreenUtils
import prefs.PlayRecorder
import app.music.AdManager
import app.music.CountFormatter
import util.FeatureConfig
import app.image.MusicProvider
import util.MusicListUtils
import util.PlaylistHelper
import util.PlaylistPicker

/**
 * Callers call setMusicList, and optionally addSelectedIds and the two listener setters, then set
 * arguments before the fragment is shown. setupContent reads operatingData, operatingType, canDrag
 * and selectedIds once, when the view is created. The class answers its own button clicks, and
 * answers item clicks and drag-start requests from MusicOperatingAdapter.
 */
class MusicOperatingDialog : BaseMusicListDialog(), View.OnClickListener, MusicOperatingAdapter.OnItemListener {


    /**
     * Holds the ad view. setupContent fills it through AdManager.loadNativeAd when ads are
     * enabled. onDestroy hands it to AdManager.loadBanner and then empties it.
     */
    private var container: FrameLayout? = null
    private var dismissListener: DismissListener? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Bound to the view with id playAllRadio; in onClick that id starts the delete flow, not a
     * play action.
     */
    private var deleteSongsRadio: RadioButton? = null
    private var selectAllIcon: ImageView? = null
    private var selectedCountText: TextView? = null
    private var backIcon: ImageView? = null
    private var addRadio: RadioButton? = null
    private var addAltRadio: RadioButton? = null
    /**
     * Bound to the view with id deleteRadio; in onClick that id runs performAddAction, which adds
     * to a playlist rather than deleting.
     */
    private var addToPlaylistRadio: RadioButton? = null
    private var removeRadio: RadioButton? = null
    private var progressBar: ProgressBar? = null
    private var coverView: ImageView? = null
    private var bottomBar: LinearLayout? = null
    private var favoriteIcon: ImageView? = null

    private var adapter: MusicOperatingAdapter? = null

    private var deleteOperating = false  //是否禁用菜单“操作”
    /**
     * Read from the "removeOperating" argument; when true the remove button is shown, otherwise it
     * is hidden.
     */
    private var removeOperating = false
    /**
     * Target playlist id from the "libraryPlayId" argument. The remove path refuses to act while
     * it is 0, and the add_music_playlist path adds into it.
     */
    private var libraryPlayId: Long = 0L
    private var player: MusicApplication? = null
    private var listener: OperatingListener? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Set when rows are dragged or removed. onDestroy reports the current song list through
     * onMusicChanged only when this is true.
     */
    private var dataChanged = false

    /**
     * Id of the song the player had as current when a drag began, used to find that song's index
     * again when the drag ends.
     */
    private var dragPlayId: Long = 0
    /**
     * Written by collectCheckedFlagPlaying and read later on another coroutine by onSuccess and
     * deleteFromPlayer, so a new selection scan overwrites it.
     */
    private var playingDeleted = false

    /**
     * Row index from the "clickPosition" argument. When 0 or more, setupContent scrolls to that
     * row and checks only it (plus any selectedIds songs); -1 leaves the selection empty and the
     * buttons disabled.
     */
    private var clickPosition = -1
    private var dragEnabled = false
    /**
     * canDrag is the caller's request from setMusicList. dragEnabled records whether the
     * ItemTouchHelper was actually attached, and is passed on to the adapter.
     */
    private var canDrag = false
    private var bottomLayout: ConstraintLayout? = null

    /**
     * Created in setupContent and nulled in onDestroy. deleteFromPlayer treats null as "dialog
     * gone" and posts the success toast on mainHandler instead.
     */
    private var messageHandler: OperatingHandler? = null

    private val logTag = "ML9_OperatingFragmentDialog"

    //界面数据使用
    private var operatingData: OperatingData? = OperatingData()

    /**
     * "playlist" makes every list operation work on OperatingData.playlist. Any other value works
     * on OperatingData.musics. The other strings only choose buttons and add paths.
     */
    private var operatingType = "playlist"
    /**
     * From the "MusicOperatingList" argument. Only compared with "favorite_music" in the remove
     * branch, to decide whether favorite and library change broadcasts are sent.
     */
    private var musicOperatingList: String? = ""

    /**
     * Main-thread handler that does not depend on this dialog's lifetime. deleteFromPlayer uses it
     * once messageHandler has been cleared.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Song ids that stay checked when the selection is cleared, so setAllChecked(false) leaves
     * them alone. Their count is subtracted from the checked total shown to the user. The same
     * list object is handed to the adapter.
     */
    private val selectedIds = mutableListOf<Long>()

    /**
     * onMusicDeleted is called from handler message 1 after a song delete. onMusicChanged is
     * called from onDestroy when dataChanged is set. onRefresh is called from the add paths,
     * playlist-drag end and playlist delete. onMusicRemoved is called from the remove branch.
     */
    interface OperatingListener {
        /**
         * 删除歌曲成功
         * param musics 删除后剩余的歌曲
         */
        fun onMusicDeleted(musics: List<Song>?)

        /**
         * 界面关闭时数据有变动（移动、移除）
         * param musics 当前歌曲列表
         */
        fun onMusicChanged(musics: List<Song>?)

        /**
         * 刷新数据
         */
        fun onRefresh(musics: List<Song>?)

        /**
         * 移除歌曲
         * param musics 移除后剩余的歌曲
         */
        fun onMusicRemoved(musics: List<Song>?)
    }

    /**
     * Only invoked when a drag ends in "playlist" mode, after the new order is saved.
     */
    interface DismissListener {
        fun onDismiss()
    }



    @SuppressLint("StringFormatMatches")
    override fun onClick(v: View) {
        val id = v.id
        // Nothing checked sends message 2, which shows the "please select" toast on the main
        // thread, instead of opening the delete confirmation.
        if (id == ViewIds.playAllRadio) {  //删除
            if (countChecked(operatingData) == 0) {
                messageHandler?.sendEmptyMessage(2)
                return
            }
            showDeleteConfirm()
        } else if (id == ViewIds.selectAllIcon) {
            val od = operatingData
            if (od != null) {
                val checked = countChecked(od)
                if ("playlist" == operatingType) {
                    if (od.playlist != null) {
                        if (checked == od.playlist.size) {
                            updateSelectAllIcon(true)
                            setAllChecked(false)
                        } else {
                            updateSelectAllIcon(false)
                            setAllChecked(true)
                        }
                    }
                } else {
                    if (od.musics != null) {
                        if (checked == od.musics.size) {
                            updateSelectAllIcon(true)
                            setAllChecked(false)
                        } else {
                            updateSelectAllIcon(false)
                            setAllChecked(true)
                        }
                    }
                }
                adapter?.updateData(od, operatingType)
                val finalCheck = countChecked(od)
                // The shown count leaves out preselected ids and never goes below 0. For example,
                // 10 checked with 3 selectedIds shows 7, and 2 checked with 3 selectedIds shows 0.
                // The buttons are enabled only when the result is non-zero.
                val selectedTotal = Math.max(0, finalCheck - selectedIds.size)
                selectedCountText?.text = CountFormatter.formatSelected(context, selectedTotal)
                setButtonsEnabled(selectedTotal != 0)
            }
        } else if (id == ViewIds.backIcon) {
            // The null check comes first because requireActivity throws when the fragment has no
            // activity. Dismiss is skipped while the activity is finishing or destroyed.
            if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
                dismiss()
            }
        } else if (id == ViewIds.addAltRadio) {    //插播
            // insertIntoPlayer only starts a coroutine, so the dialog may be dismissed before the
            // songs reach the queue. The coroutine holds its own activity and player references.
            insertIntoPlayer()
            if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
                dismiss()
            }
        } else if (id == ViewIds.addRadio) {  //加到列表
            addToPlayQueue()
            if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
                dismiss()
            }
        } else if (id == ViewIds.deleteRadio) {
            performAddAction()
        } else if (id == ViewIds.removeRadio) {  //最近播放 移除
            // Removes checked songs from the playlist libraryPlayId, without deleting the files.
            // The local list is trimmed only if PlaylistHelper.removeFromPlaylist returns true,
            // but the toast, listener call and dismiss run either way.
            val od = operatingData
            if (od != null) {
                val list =
                    collectChecked(od.musics)
                val size = list.size
                // Needs at least one checked song and a non-zero libraryPlayId. Otherwise it shows
                // the "please select" toast and stays open.
                if (size > 0 && libraryPlayId != 0L) {
                    if (PlaylistHelper.removeFromPlaylist(
                            activity,
                            MusicListUtils.getSongIds(list),
                            libraryPlayId
                        )
                    ) {
                        // The unchecked songs are copied out before od.musics is cleared. Clearing
                        // first would empty the source the loop reads.
                        val unchecked =
                            mutableListOf<Song>()
                        for (i in 0 until od.musics.size) {
                            if (!od.musics[i].isChecked) {
                                unchecked.add(od.musics[i])
                            }
                        }
                        od.musics?.clear()
                        od.musics = unchecked
                    }
                    // After a successful removal the checked songs are gone, so this count is
                    // normally 0. selectedIds is not subtracted here.
                    val totalChecked = countChecked(od)
                    selectedCountText?.text = CountFormatter.formatSelected(context, totalChecked)
                    dataChanged = true
                    adapter?.updateData(od, operatingType)
                    Toast.makeText(
                        activity,
                        activity?.getString(StringIds.remove_success),
                        Toast.LENGTH_SHORT
                    ).show()
                    listener?.onMusicRemoved(od.musics)
                    // Only for the favorites list: both the favorite-changed and library-changed
                    // actions are broadcast so other screens reload.
                    if ("favorite_music" == musicOperatingList && activity != null) {
                        val ctx: Context? = activity
                        if (ctx != null) {
                            ctx.sendBroadcast(
                                IntentHelper.newActionIntent(
                                    ctx,
                                    PlaylistActions.of(MusicApplication.getInstance()).favoriteChangedAction
                                )
                            )
                            ctx.sendBroadcast(
                                IntentHelper.newActionIntent(
                                    ctx,
                                    PlaylistActions.of(MusicApplication.getInstance()).libraryChangedAction
                                )
                            )
                        }
                    }
                    if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
                        dismiss()
                    }
                } else {
                    Toast.makeText(
                        activity,
                        activity?.getString(StringIds.please_select_music),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * 删除确认：Android 11 及以上删除歌曲时不弹出确认框
     */
    private fun showDeleteConfirm() {
        val activity = activity
        if (activity == null || activity.isDestroyed) {
            return
        }
        if (player == null) {
            return
        }
        // On API 30 (R) and above, song deletion starts without this dialog's own confirmation.
        // Playlist deletion always asks first, with text chosen by operatingType.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && "playlist" != operatingType) {
            launchDeleteSelected()
        } else {
            val msg: String
            if ("playlist" == operatingType) {
                msg = getString(StringIds.delete_playlist_tip)
            } else {
                msg = getString(StringIds.delete_music_tip)
            }
            val title = getString(StringIds.delete_title)
            val dialog = ConfirmDialog(
                activity,
                title,
                msg
            )
            // launchDeleteSelected starts before the confirm dialog closes. Both handlers skip
            // dismiss while the activity is finishing or destroyed.
            dialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
                    launchDeleteSelected()
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        dialog.dismiss()
                    }
                }

                override fun cancel() {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        dialog.dismiss()
                    }
                }
            })
            dialog.show()
        }
    }

    /**
     * Puts the checked songs into the player's queue just after the current song, as copies made
     * by NetworkUtil.copySong. The player's queue lists are edited in place.
     */
    private fun insertIntoPlayer() {
        if (activity == null) {
            return
        }
        val list =
            collectChecked(operatingData?.musics)

        if (list.size == 0) {
            Toast.makeText(
                activity, activity?.getString(StringIds.please_select_music),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val activity = activity
        val player = player
        if (activity == null || player == null || getActivity() == null) {
            return
        }
        val copyList = player.playlist
        if (copyList == null) {
            return
        }
        var addPosition: Int
        // An empty queue takes the songs at 0. Otherwise they go right after the playing song.
        // Example: currentIndex 4 inserts at 5.
        addPosition = if (copyList.size == 0) {
            0
        } else {
            player.currentIndex + 1
        }

        // The inserts run on Dispatchers.Default. The shuffle rebuild, broadcast and toast switch
        // to Main. Any exception is only printed, so a failed insert shows no toast and sends no
        // broadcast.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                // 倒序插入以保持原有顺序
                for (song in list.reversed()) {
                    player.playlist.add(addPosition, NetworkUtil.copySong(song))
                }
                // shuffledPlaylist is rebuilt from playlist after the insert, so both hold the same
                // order before listeners are told.
                withContext(Dispatchers.Main) {
                    player.shuffledPlaylist.clear()
                    player.shuffledPlaylist.addAll(player.playlist)
                    player.shuffleIfNeeded()
                    activity.sendBroadcast(
                        IntentHelper.newActionIntent(
                            activity,
                            PlaylistActions.of(MusicApplication.getInstance())
                                .playlistChangedAction
                        )
                    )
                    Toast.makeText(
                        activity,
                        activity.resources.getString(StringIds.add_success),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Appends the checked songs to the end of the queue through player.addSongs and broadcasts
     * playlistChangedAction. With nothing checked it only shows a toast.
     */
    private fun addToPlayQueue() {
        val activity: Context? = activity
        if (activity == null) {
            return
        }
        val list =
            collectChecked(operatingData?.musics)
        if (list.size == 0) {
            Toast.makeText(
                activity, activity.getString(StringIds.please_select_music),
                Toast.LENGTH_SHORT
            )
                .show()
            return
        }
        if (player != null) {
            player!!.addSongs(list)
            activity.sendBroadcast(
                IntentHelper.newActionIntent(
                    activity,
                    PlaylistActions.of(MusicApplication.getInstance()).playlistChangedAction
                )
            )
            Toast.makeText(
                activity, activity.getString(StringIds.add_success),
                Toast.LENGTH_SHORT
            ).show()
        }
        // Runs for any non-empty selection, even when player is null and nothing was added.
        listener?.onRefresh(null)
    }

    /**
     * 添加到播放列表
     */
    private fun performAddAction() {
        val activity = activity
        if (activity != null && operatingData != null) {
            AppLog.debug("mOperatingType=$operatingType")
            val simpleMode = FeatureConfig.isSimpleMode(activity)
            // Three routes. Outside simple mode, and outside lite mode unless the type is
            // add_music_playlist, the inner branches run. In simple mode, or in lite mode for
            // other types, PlaylistPicker.show is used.
            if (!simpleMode && (!FeatureConfig.isLiteMode(activity) || "add_music_playlist" == operatingType)) {
                // Within this branch only "add_music_playlist" does anything. The types track,
                // home_playlist and favorite_music go to the else branch and its
                // AddToPlaylistDialog.
                if ("track" != operatingType && "home_playlist" != operatingType && "favorite_music" != operatingType) {
                    if ("add_music_playlist" == operatingType) {
                        // Without storage permission the add is refused with a toast and the
                        // dialog closes.
                        if (!NetworkUtil.hasStoragePermission(activity)) {
                            Toast.makeText(
                                MusicApplication.getInstance(),
                                getString(StringIds.cannot_add_to_playlist),
                                Toast.LENGTH_SHORT
                            ).show()
                            if (!activity.isFinishing && !activity.isDestroyed) {
                                dismiss()
                            }
                            return
                        }
                        val list = collectChecked(operatingData?.musics)
                        if (list.size > 0) {
                            // The duplicate check only covers one selected song: one song already
                            // in libraryPlayId fails with a toast. With two or more songs, all ids
                            // go to addToPlaylist.
                            if (list.size == 1 && PlaylistHelper.isInPlaylist(context, libraryPlayId, list[0].id)) {
                                Toast.makeText(activity, getString(StringIds.add_to_playlist_failed), Toast.LENGTH_SHORT).show()
                                if (!activity.isFinishing && !activity.isDestroyed) {
                                    dismiss()
                                }
                                return
                            }
                            val ids = MusicListUtils.getSongIds(list)
                            if (PlaylistHelper.addToPlaylist(activity, ids, libraryPlayId)) {
                                Toast.makeText(activity, getString(StringIds.add_success), Toast.LENGTH_SHORT).show()
                                // 添加到正在播放的列表时同步刷新播放相关界面
                                if (PlaylistHelper.getPlayingInfo(activity).playlistId == libraryPlayId) {
                                    val actions = PlaylistActions.of(MusicApplication.getInstance())
                                    activity.sendBroadcast(IntentHelper.newActionIntent(activity, actions.updatePlaylistAction))
                                    activity.sendBroadcast(IntentHelper.newActionIntent(activity, actions.queueAction))
                                    activity.sendBroadcast(IntentHelper.newActionIntent(activity, actions.updateMusicInfoAction))
                                }
                                activity.sendBroadcast(
                                    IntentHelper.newActionIntent(
                                        activity,
                                        PlaylistActions.of(MusicApplication.getInstance()).playlistsChangedAction
                                    )
                                )
                                listener?.onRefresh(null)
                            } else {
                                Toast.makeText(activity, getString(StringIds.add_to_playlist_failed), Toast.LENGTH_SHORT).show()
                            }
                            if (!activity.isFinishing && !activity.isDestroyed) {
                                dismiss()
                            }
                        } else {
                            Toast.makeText(activity, activity.getString(StringIds.no_music_selected), Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // Opens AddToPlaylistDialog as a child fragment with the checked songs. This
                    // dialog stays open until onAdded fires, which refreshes the listener and
                    // dismisses. Cancel does nothing.
                    val list = collectChecked(operatingData?.musics)
                    if (list.size > 0) {
                        val addDialog = AddToPlaylistDialog()
                        val transaction = childFragmentManager.beginTransaction()
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        addDialog.setSongs(list)
                        addDialog.show(transaction, "AddPlaylistFragmentDialog")
                        addDialog.setListener(object : AddToPlaylistDialog.Listener {
                            override fun onAdded(count: Int) {
                                listener?.onRefresh(null)
                                if (!activity.isFinishing && !activity.isDestroyed) {
                                    dismiss()
                                }
                            }

                            override fun cancel() {
                            }
                        })
                    } else {
                        Toast.makeText(activity, activity.getString(StringIds.no_music_selected), Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // A selection of zero does nothing here, not even a toast.
                val list = collectChecked(operatingData?.musics)
                if (list.size > 0) {
                    PlaylistPicker.show(this, list, true)
                }
            }
        }
    }

    /**
     * The order matters: bindViews must fill the view fields before applyArguments toggles their
     * visibility, and setupContent needs the bound RecyclerView and the arguments (clickPosition)
     * before it builds the adapter.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            LayoutIds.fragment_dialog_music_operating,
            container, false
        )
        bindViews(view)
        applyArguments()
        setupContent()
        return view
    }

    /**
     * Closes the dialog at once only when both musics and playlist are non-null and empty. If
     * either list is null it stays open. IllegalStateException from dismiss is caught and printed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val od = operatingData
        if (od != null) {
            val musicList = od.musics
            val playlistList = od.playlist
            if (musicList != null && musicList.size == 0 && playlistList != null && playlistList.size == 0 && activity != null) {
                if (activity != null && !requireActivity().isFinishing) {
                    if (activity != null && !requireActivity().isDestroyed) {
                        try {
                            dismiss()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the cleanup and, only if rows were moved or removed, hands the current song list to
     * onMusicChanged.
     */
    override fun onDestroy() {
        super.onDestroy()
        AdManager.loadBanner(container, true)
        container?.removeAllViews()
        // Clears the check flags on the shared Song and playlist objects so they do not stay
        // checked elsewhere. Songs in selectedIds keep theirs. This runs before onMusicChanged, so
        // the listener sees the cleared flags.
        setAllChecked(false)
        val handler = messageHandler
        if (handler != null) {
            // Drops pending messages 1 to 3 and nulls the handler. Later calls to
            // messageHandler?.sendEmptyMessage are then skipped, and deleteFromPlayer switches to
            // mainHandler.
            handler.removeCallbacksAndMessages(null)
            messageHandler = null
        }
        if (dataChanged) {
            val operatingListener = listener
            if (operatingListener != null) {
                val od = operatingData
                if (od != null) {
                    operatingListener.onMusicChanged(od.musics)
                }
            }
        }
    }

    /**
     * 绑定 View，并设置基本监听器
     */
    private fun bindViews(v: View) {
        container = v.findViewById(ViewIds.playlistedit_adsContainer)
        bottomLayout = v.findViewById(ViewIds.bottomLayout)
        recyclerView = v.findViewById(ViewIds.editRecyclerView)
        deleteSongsRadio = v.findViewById<View>(ViewIds.playAllRadio) as RadioButton
        selectAllIcon = v.findViewById(ViewIds.selectAllIcon)
        selectedCountText = v.findViewById<View>(ViewIds.selectedCountText) as TextView
        backIcon = v.findViewById(ViewIds.backIcon)
        addRadio = v.findViewById<View>(ViewIds.addRadio) as RadioButton
        addAltRadio = v.findViewById(ViewIds.addAltRadio)
        addToPlaylistRadio = v.findViewById<View>(ViewIds.deleteRadio) as RadioButton
        progressBar = v.findViewById<View>(ViewIds.progressBar) as ProgressBar
        // The progress bar's indeterminate spinner is tinted with the app's theme color for this
        // context.
        val colorStateList =
            ColorStateList.valueOf(MusicApplication.getInstance().getThemeColor(v.context))
        progressBar?.indeterminateTintList = colorStateList
        progressBar?.indeterminateTintMode = PorterDuff.Mode.SRC_ATOP
        coverView = v.findViewById<View>(ViewIds.coverView) as ImageView
        removeRadio = v.findViewById<View>(ViewIds.removeRadio) as RadioButton
        bottomBar = v.findViewById<View>(ViewIds.bottomBar) as LinearLayout
        favoriteIcon = v.findViewById<View>(ViewIds.favoriteIcon) as ImageView

        selectAllIcon?.setOnClickListener(this)
        backIcon?.setOnClickListener(this)
        addRadio?.setOnClickListener(this)
        addAltRadio?.setOnClickListener(this)
        addToPlaylistRadio?.setOnClickListener(this)
        removeRadio?.setOnClickListener(this)
        deleteSongsRadio?.setOnClickListener(this)
    }

    /**
     * 应用传入参数
     */
    private fun applyArguments() {
        val args = arguments
        AppLog.info("bundle=$args")
        if (args != null) {
            deleteOperating = args.getBoolean("deleteOperating", false)
            // Button visibility depends on deleteOperating and operatingType, so setMusicList must
            // already have set the type. Delete mode or "playlist" hides both add buttons.
            // home_playlist and add_music_playlist show only add-to-playlist and hide delete.
            // Other types show add-to-playlist plus one queue button.
            if (deleteOperating || "playlist" == operatingType) {
                addRadio?.setVisibility(View.GONE)
                addToPlaylistRadio?.setVisibility(View.GONE)
            } else if ("home_playlist" == operatingType) {
                addRadio?.setVisibility(View.GONE)
                addToPlaylistRadio?.setVisibility(View.VISIBLE)
                deleteSongsRadio?.setVisibility(View.GONE)
            } else if ("add_music_playlist" == operatingType) {
                addRadio?.setVisibility(View.GONE)
                addToPlaylistRadio?.setVisibility(View.VISIBLE)
                deleteSongsRadio?.setVisibility(View.GONE)
            } else {
                // Simple mode shows the insert-after-current button. Otherwise it shows the
                // append-to-queue button.
                if (FeatureConfig.isSimpleMode(context)) {
                    addAltRadio?.setVisibility(View.VISIBLE)
                } else {
                    addRadio?.setVisibility(View.VISIBLE)
                }
                addToPlaylistRadio?.setVisibility(View.VISIBLE)
            }
            // getLong returns 0 when the key is absent. The remove and add_music_playlist paths
            // read 0 as "no playlist".
            libraryPlayId = args.getLong("libraryPlayId")
            AppLog.debug("mPlayId=$libraryPlayId")
            removeOperating = args.getBoolean("removeOperating", false)
            if (removeOperating) {
                removeRadio?.setVisibility(View.VISIBLE)
            } else {
                removeRadio?.setVisibility(View.GONE)
            }
            // Read only when arguments exist. Without a bundle, musicOperatingList stays "",
            // clickPosition stays -1, and the button visibility stays as inflated.
            musicOperatingList = args.getString("MusicOperatingList")
            clickPosition = args.getInt("clickPosition", -1)
        }
    }


    /**
     * 添加已选中的歌曲 ID
     */
    fun addSelectedIds(list: List<Long>?) {
        if (list != null) {
            // Ids are appended without removing duplicates, into the same list the adapter
            // receives and the count subtraction reads.
            selectedIds.addAll(list)
        }
    }

    /**
     * Must be called before the view is created: setupContent builds the adapter from these values
     * and reads canDrag once. The data object is held by reference, and its check flags are
     * changed in place.
     */
    fun setMusicList(data: OperatingData?, type: String, isCanDrag: Boolean) {
        operatingData = data
        operatingType = type
        this.canDrag = isCanDrag
        AppLog.d(
            logTag +
            " nsc setMusicList type=$type"
        )
    }

    /**
     * The listener is kept until replaced. Pass null to stop callbacks.
     */
    fun setOperatingListener(listener: OperatingListener?) {
        this.listener = listener
    }

    fun setDismissListener(listener: DismissListener?) {
        this.dismissListener = listener
    }

    /**
     * 初始配置界面内容
     */
    private fun setupContent() {
        if (activity == null) return

        // In skin mode the cover shows the player's default image and the favorite icon is shown
        // with the player's alpha. Otherwise the cover only gets the title color as background.
        player = MusicApplication.getInstance()
        if (player != null) {
            if (ScreenUtils.isSkinMode(requireContext())) {
                player!!.loadCoverDefault(
                    context, coverView
                )
                favoriteIcon?.setVisibility(View.VISIBLE)
                player!!.applyAlpha(favoriteIcon)
            } else {
                val ctx: Context? = activity
                if (ctx != null) {
                    coverView?.setBackgroundColor(ctx.resources.getColor(ColorIds.colorTitle))
                }
            }
        }

        // The handler is created here, not in a field initializer, so it exists only from view
        // creation until onDestroy.
        messageHandler = OperatingHandler(this)

        recyclerView?.setHasFixedSize(true)
        recyclerView?.setLayoutManager(RecyclerViewBugLayoutManager(activity))
        adapter =
            MusicOperatingAdapter(activity, operatingData, operatingType, selectedIds)
        adapter!!.setOnItemListener(this)
        recyclerView?.setAdapter(adapter)

        // Only the clicked row starts checked: setAllChecked(false) clears the rest first, and an
        // index beyond the list is ignored. The buttons are not disabled on this path, while an
        // index of -1 disables them.
        if (clickPosition >= 0) {
            recyclerView?.scrollToPosition(clickPosition)
            val list =
                operatingData?.musics
            val playlists = operatingData?.playlist
            setAllChecked(false)
            if ("playlist" == operatingType) {
                if (playlists != null && clickPosition < playlists.size) {
                    playlists[clickPosition].isChecked = true
                }
            } else {
                if (list != null && clickPosition < list.size) {
                    list[clickPosition].isChecked = true
                }
            }
        } else {
            setButtonsEnabled(false)
        }


        // The initial count subtracts preselected ids the same way as onItemClick. For example,
        // clickPosition 4 with one selectedIds song also checked gives 2 - 1 = 1.
        val initialChecked = countChecked(operatingData)
        val initialSelectable = Math.max(0, initialChecked - selectedIds.size)
        selectedCountText?.text = CountFormatter.formatSelected(context, initialSelectable)
        updateSelectAllState(initialSelectable)

        AppLog.info("isCanDrag=$canDrag")
        if (canDrag) {
            dragEnabled = true
            val callback: ItemTouchHelper.Callback =
                object : ItemTouchHelper.Callback() {
                    // Long-press drag is off. Drags start only when the adapter calls onStartDrag,
                    // which calls itemTouchHelper.startDrag.
                    override fun isLongPressDragEnabled(): Boolean {
                        return false
                    }

                    // Grid layouts can drag in all four directions, other layouts only up and
                    // down. Swipe flags are 0, so onSwiped is never used.
                    override fun getMovementFlags(
                        recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder
                    ): Int {
                        val dragFlags: Int
                        dragFlags = if (recyclerView.getLayoutManager() is GridLayoutManager) {
                            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                        } else {
                            ItemTouchHelper.UP or ItemTouchHelper.DOWN
                        }
                        return makeMovementFlags(dragFlags, 0)
                    }

                    override fun onSwiped(
                        viewHolder: RecyclerView.ViewHolder,
                        actionState: Int
                    ) {
                    }

                    // Moves the item one adjacent swap at a time so the backing list matches
                    // notifyItemMoved. For example, 2 to 5 swaps (2,3), (3,4), (4,5), and 5 to 2
                    // swaps (5,4), (4,3), (3,2). Every move sets dataChanged.
                    override fun onMove(
                        recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder
                    ): Boolean {
                        dataChanged = true
                        val fromPosition = viewHolder.adapterPosition
                        val toPosition = target.adapterPosition

                        //此处应该根据数据类型， 更新对应的数据
                        if (operatingData != null) {
                            if (fromPosition < toPosition) {
                                for (i in fromPosition until toPosition) {
                                    if ("playlist" == operatingType) {
                                        Collections.swap(
                                            operatingData?.playlist, i,
                                            i + 1
                                        )
                                    } else {
                                        Collections.swap(
                                            operatingData?.musics,
                                            i,
                                            i + 1
                                        )
                                    }
                                }
                            } else {
                                for (i in fromPosition downTo toPosition + 1) {
                                    if ("playlist" == operatingType) {
                                        Collections.swap(
                                            operatingData?.playlist, i,
                                            i - 1
                                        )
                                    } else {
                                        Collections.swap(
                                            operatingData?.musics,
                                            i,
                                            i - 1
                                        )
                                    }
                                }
                            }
                        }
                        // Only the moved rows are notified. The list itself was already reordered
                        // above.
                        adapter?.notifyItemMoved(fromPosition, toPosition)
                        return true
                    }

                    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                        super.onSelectedChanged(viewHolder, actionState)
                        // On drag start the playing song's id is remembered. On release its index
                        // is found again in player.playlist and written to currentIndex. Both
                        // steps need a non-null playlist and currentSong.
                        if (player != null && player!!.playlist != null && player!!.currentSong != null) {
                            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                                val size: Int = player!!.playlist.size
                                for (i in 0 until size) {
                                    if (dragPlayId == player!!.playlist[i].id) {
                                        player!!.currentIndex = i
                                    }
                                }
                                // For playlists, the new order is saved as soon as the drag is
                                // released, and both listeners are told. Song reorders are only
                                // reported later, through onMusicChanged in onDestroy.
                                if ("playlist" == operatingType) {
                                    val od = operatingData
                                    if (od != null) {
                                        PlaylistHelper.savePlaylistOrder(activity, od.playlist)
                                    }
                                    listener?.onRefresh(null)
                                    dismissListener?.onDismiss()
                                }
                            } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                                dragPlayId = player!!.currentSong.id
                            }
                        }
                    }
                }
            // The helper is kept in a field so onStartDrag can start drags on it.
            itemTouchHelper = ItemTouchHelper(callback)
            itemTouchHelper!!.attachToRecyclerView(recyclerView)
        } else {
            dragEnabled = false
        }
        adapter?.setCanDrag(dragEnabled)

        // The ad container is emptied before a native ad is loaded into it, so repeated setup does
        // not stack ads.
        if (activity != null) {
            if (FeatureConfig.isAdEnabled(activity)) {
                container?.removeAllViews()
                AdManager.loadNativeAd(activity, container)
            }
        }
    }

    /**
     * 点击条目时切换选中状态，并更新全选图标、选中数量与按钮状态
     */
    override fun onItemClick(position: Int) {
        // A holder no longer bound to a row reports RecyclerView.NO_POSITION.
        if (operatingData == null || position == RecyclerView.NO_POSITION) {
            return
        }
        if ("playlist" == operatingType) {
            val playlists = operatingData?.playlist
            if (playlists != null && playlists.size > 0) {
                if (position < playlists.size) {
                    val selected = playlists[position].isChecked
                    playlists[position].isChecked = !selected
                }
            }
            // The icon gets false only when every entry is checked, which is the same rule as
            // updateSelectAllState.
            val count = countChecked(operatingData)
            if (playlists != null && count == playlists.size) {
                updateSelectAllIcon(false)
            } else {
                updateSelectAllIcon(true)
            }
        } else {
            val list =
                operatingData?.musics
            if (list != null && list.size > 0) {
                if (position < list.size) {
                    val selected = list[position].isChecked
                    list[position].isChecked = !selected
                }
            }
            val count = countChecked(operatingData)
            if (list != null && count == list.size) {
                updateSelectAllIcon(false)
            } else {
                updateSelectAllIcon(true)
            }
        }

        // Only the clicked row is rebound, unlike select-all, which pushes the whole data set to
        // the adapter.
        adapter?.updateItem(
            operatingData,
            position
        )
        val checked = countChecked(operatingData)
        val selectedTotal = Math.max(0, checked - selectedIds.size)
        selectedCountText?.text = CountFormatter.formatSelected(context, selectedTotal)
        setButtonsEnabled(selectedTotal != 0)
    }

    /**
     * Called from the adapter, usually on a drag handle. Does nothing when dragging was not
     * enabled, because itemTouchHelper is then null.
     */
    override fun onStartDrag(holder: RecyclerView.ViewHolder) {
        itemTouchHelper?.startDrag(holder)
    }

    /**
     * 将所有条目的选中状态设置为 flag（取消选中时保留 selectedIds 中的歌曲）
     */
    private fun setAllChecked(flag: Boolean) {
        val od = operatingData ?: return
        // Checking all marks every entry. Clearing keeps songs whose id is in selectedIds, but
        // clears every playlist entry.
        if (flag) {
            if ("playlist" == operatingType) {
                val playlists = od.playlist
                if (playlists != null) {
                    for (i in playlists.indices) {
                        playlists[i]?.isChecked = true
                    }
                }
            } else {
                val musics =
                    od.musics
                if (musics != null) {
                    for (i in musics.indices) {
                        musics[i]?.isChecked = true
                    }
                }
            }
        } else {
            if ("playlist" == operatingType) {
                val playlists = od.playlist
                if (playlists != null) {
                    for (i in playlists.indices) {
                        playlists[i]?.isChecked = false
                    }
                }
            } else {
                val musics =
                    od.musics
                if (musics != null) {
                    for (i in musics.indices) {
                        val song = od.musics[i]
                        if (song != null) {
                            val id = song.id
                            if (!selectedIds.contains(id)) {
                                song.isChecked = false
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 统计当前被选中的项目数量
     */
    private fun countChecked(operatingData: OperatingData?): Int {
        var count = 0
        // Counts over the dialog's operatingData field in the list that matches operatingType.
        // Returns 0 when that list is null.
        val od = this.operatingData ?: return 0
        if ("playlist" == operatingType) {
            if (od.playlist == null) return 0
            for (i in 0 until od.playlist.size) {
                if (od.playlist[i].isChecked) {
                    ++count
                }
            }
        } else {
            if (od.musics == null) return 0

            for (i in 0 until od.musics.size) {
                val s = od.musics[i]
                if (s.isChecked) {
                    ++count
                }
            }
        }
        return count
    }

    /**
     * 更新全选图标
     */
    private fun updateSelectAllIcon(isAllSelect: Boolean) {
        // true shows ic_select_all tinted with colorLink, false shows ic_select_none in the theme
        // color. Without an activity nothing changes.
        val ctx: Context = activity ?: return
        selectAllIcon?.setImageResource(if (isAllSelect) DrawableIds.ic_select_all else DrawableIds.ic_select_none)
        selectAllIcon?.setColorFilter(if (isAllSelect) ContextCompat.getColor(ctx, ColorIds.colorLink) else MusicApplication.getInstance().getThemeColor(ctx))
    }

    /**
     * 启用/禁用底部操作按钮并调整透明度
     */
    private fun setButtonsEnabled(isEnable: Boolean) {
        // All five action buttons switch together, and the bottom layout drops to half opacity
        // when they are disabled.
        addRadio?.isEnabled = isEnable
        addAltRadio?.isEnabled = isEnable
        addToPlaylistRadio?.isEnabled = isEnable
        removeRadio?.isEnabled = isEnable
        deleteSongsRadio?.isEnabled = isEnable
        bottomLayout?.setAlpha(if (isEnable) 1f else 0.5f)
    }

    /**
     * 收集选中的歌曲
     */
    private fun collectChecked(musicList: List<Song>?): MutableList<Song> {
        // Returns a new list of the checked songs in list order. A null input gives an empty list.
        val result = mutableListOf<Song>()
        if (musicList != null) {
            for (s in musicList) {
                if (s.isChecked) {
                    result.add(s)
                }
            }
        }
        return result
    }

    /**
     * 收集未选中的歌曲
     */
    @Synchronized
    private fun deleteFromList(musicList: List<Song>?): MutableList<Song> {
        val result = ArrayList<Song>()
        if (musicList != null) {
            try {
                for (song in ArrayList(musicList)) {
                    if (!song.isChecked) {
                        result.add(song)
                    }
                }
            } catch (e: ConcurrentModificationException) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * 收集选中的歌曲，并记录是否包含正在播放的歌曲
     */
    private fun collectCheckedFlagPlaying(execution: List<Song>?, musicId: Long): MutableList<Song> {
        // The flag is reset first, then set if any checked song has the current song's id. With no
        // current song, musicId is 0.
        playingDeleted = false
        val result = mutableListOf<Song>()
        if (execution != null) {
            for (entity in execution) {
                if (entity.isChecked) {
                    result.add(entity)

                    if (entity.id == musicId) {
                        playingDeleted = true
                    }
                }
            }
        }
        return result
    }

    /**
     * Runs on Dispatchers.Default. Playlist type deletes through PlaylistHelper and posts message
     * 1. Song type asks MusicProvider to delete the checked songs, then updates the local list,
     * player and stored records in onSuccess.
     */
    private fun launchDeleteSelected() {
        CoroutineScope(Dispatchers.Default).launch {
            val player = player
            if (player != null) {
                var currentId = 0L
                if (player.currentSong != null) {
                    currentId = player.currentSong.id
                    AppLog.debug("当前播放歌曲的ID=$currentId")
                }
                val od = operatingData
                if (od != null) {
                    if ("playlist" == operatingType) {
                        // The whole playlist list goes to deletePlaylists, and message 1 follows
                        // at once without a failure branch.
                        PlaylistHelper.deletePlaylists(MusicApplication.getInstance(), od.playlist)
                        messageHandler?.sendEmptyMessage(1)
                        return@launch
                    }
                    AppLog.debug("多项删除")
                    val executionList = collectCheckedFlagPlaying(od.musics, currentId)
                    // The target id starts as the current song. If that song is being deleted, it
                    // becomes the next surviving song after it, or 0 when none follows.
                    var nearestId = currentId
                    if (playingDeleted) {
                        val playingMusic = player.currentSong
                        nearestId = findNextMusicId(playingMusic, executionList)
                    }
                    // The ids are copied into an array here so the cleanup loop in onSuccess can
                    // walk them.
                    val ids = LongArray(executionList.size)
                    for (i in executionList.indices) {
                        ids[i] = executionList[i].id
                    }
                    val fallbackId = currentId
                    MusicProvider.deleteMusicByIds(
                        this@MusicOperatingDialog,
                        MusicListUtils.getSongIds(executionList),
                        object : DeleteMusicHelper.DeleteMusicListener {
                            override fun onFailed() {
                                AppLog.debug("failed")
                                // Message 3 only hides the progress bar, and the dialog stays
                                // open.
                                messageHandler?.sendEmptyMessage(3)
                            }

                            // Starts a new Default coroutine. od.musics is replaced, the player is
                            // updated, and then each deleted id is purged from play records,
                            // MusicStore and all playlists.
                            override fun onSuccess(list: List<Song>) {
                                CoroutineScope(Dispatchers.Default).launch {
                                    AppLog.debug("successDeleteAll")
                                    od.musics = deleteFromList(od.musics)
                                    // Uses playingDeleted as it is when onSuccess runs, not as it
                                    // was when the selection was scanned.
                                    val targetId = if (playingDeleted) nearestId else fallbackId
                                    deleteFromPlayer(targetId, executionList)
                                    for (id in ids) {
                                        PlayRecorder(MusicApplication.getInstance()).remove(id)
                                        MusicStore.deleteMusic(
                                            MusicApplication.getInstance(),
                                            id,
                                            MusicSource.getCurrent()
                                        )
                                    }
                                    PlaylistHelper.removeMusicsFromPlaylists(MusicApplication.getInstance(), ids)
                                }
                            }
                        })
                }
            }
        }
    }

    /**
     * 根据选中数量更新全选图标
     */
    private fun updateSelectAllState(count: Int) {
        val od = operatingData ?: return
        if ("playlist" == operatingType) {
            if (od.playlist != null) {
                updateSelectAllIcon(count != od.playlist.size)
            }
        } else {
            if (od.musics != null) {
                updateSelectAllIcon(count != od.musics.size)
            }
        }
    }

    /**
     * 从播放器内部列表删除歌曲，并发送对应广播
     */
    private suspend fun deleteFromPlayer(currentId: Long, deleteMusic: List<Song>) {
        val player = player
        if (player != null) {
            try {
                // Walks history from the end toward index 0. Removing at i leaves the lower
                // indexes untouched.
                var i = player.playHistory.size - 1
                if (i >= 0) {
                    var count = 0
                    while (true) {
                        val next = i - 1
                        val id = player.playHistory[i].id
                        for (bean in deleteMusic) {
                            // History entries are matched by comparing a deleted song's id with
                            // the history entry's id.
                            if (bean.id == id) {
                                player.playHistory.removeAt(i)
                                ++count
                                break
                            }
                        }
                        // Stops once as many history entries were removed as there are deleted
                        // songs, or after index 0. For example, history [A,B,C] with C deleted
                        // removes index 2 and stops.
                        if (count == deleteMusic.size || next < 0) {
                            break
                        }
                        i = next
                    }
                }
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            }
            try {
                // Songs are kept by equals-based contains, not by id. replacePlaylist receives a
                // new list, so copy still holds the old order for the index lookup below.
                val copy = player.playlist
                val remain = mutableListOf<Song>()
                for (song in copy) {
                    if (!deleteMusic.contains(song)) {
                        remain.add(song)
                    }
                }
                player.replacePlaylist(remain)
                // currentIndex is looked up by currentId in copy, the list read before
                // replacePlaylist. currentId is the next surviving song when the playing one was
                // deleted, otherwise the current song. If the id is absent, indexOfMusicId gives
                // -1.
                player.currentIndex = indexOfMusicId(currentId, copy)
                // The service's last position follows the new index when the service exists.
                if (MusicService.getInstance() != null) {
                    MusicService.getInstance().mLastPosition = player.currentIndex
                }
            } catch (e: ConcurrentModificationException) {
                e.printStackTrace()
            }
            val remaining = player.playlist.size
            // An empty queue sends queueEmptyAction. nextAction is sent only when songs
            // remain, and refreshAction only when the playing song survived.
            if (remaining == 0) {
                MusicApplication.getInstance().sendBroadcast(
                    IntentHelper.newActionIntent(
                        MusicApplication.getInstance(),
                        PlaylistActions.of(MusicApplication.getInstance()).queueEmptyAction
                    )
                )
            }
            if (playingDeleted) {
                AppLog.debug("删除正在播放歌")
                if (remaining != 0) {
                    MusicApplication.getInstance().sendBroadcast(
                        IntentHelper.newActionIntent(
                            MusicApplication.getInstance(),
                            PlaylistActions.of(MusicApplication.getInstance()).nextAction
                        )
                    )
                }
            } else {
                AppLog.debug("没有删除正在播放歌")
                MusicApplication.getInstance().sendBroadcast(
                    IntentHelper.newActionIntent(
                        MusicApplication.getInstance(),
                        PlaylistActions.of(MusicApplication.getInstance()).refreshAction
                    )
                )
            }
            AppLog.debug("mHandler=$messageHandler")
            withContext(Dispatchers.Main) {
                // A null handler means onDestroy has run. The toast and playlistChangedAction
                // broadcast still go out through the application context.
                if (messageHandler != null) {
                    messageHandler?.sendEmptyMessage(1)
                } else {
                    mainHandler.post {
                        showDeleteSuccessToast()
                    }
                }
            }
        }
    }

    /**
     * 在播放器列表中查找下一首未被删除的歌曲
     */
    private fun findNextMusicId(currentMusic: Song, deleteMusic: List<Song>): Long {
        val player = player
        if (player != null) {
            var aimed = false
            for (item in player.playlist) {
                if (item.id == currentMusic.id) {
                    aimed = true
                    continue
                }
                if (aimed && !deleteMusic.contains(item)) {
                    return item.id
                }
            }
        }
        AppLog.debug("not find current music id")
        return 0L
    }

    /**
     * Returns the first index whose song id matches, or -1 when no song does (for example an id of
     * 0).
     */
    private fun indexOfMusicId(id: Long, playList: List<Song>): Int {
        for (i in playList.indices) {
            if (id == playList[i].id) {
                return i
            }
        }
        return -1
    }

    /**
     * Runs on the main looper and holds the dialog weakly, so queued messages do not keep a closed
     * dialog alive. Messages are 1 (delete succeeded), 2 (nothing selected toast) and 3 (hide
     * progress after failure).
     */
    private class OperatingHandler(dialog: MusicOperatingDialog) : Handler(Looper.getMainLooper()) {
        private val dialogRef: WeakReference<MusicOperatingDialog>

        init {
            dialogRef = WeakReference(dialog)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val dialog = dialogRef.get()
            if (dialog != null) {
                // Success is handled only while the activity is alive: toast, hide progress, then
                // notify the listener (onRefresh for playlists, onMusicDeleted with the remaining
                // songs otherwise), broadcast, and dismiss.
                if (msg.what == 1) {
                    val activity: Activity? = dialog.activity
                    if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                        Toast.makeText(
                            dialog.activity,
                            dialog.activity?.getString(StringIds.delete_success),
                            Toast.LENGTH_SHORT
                        ).show()
                        dialog.progressBar?.visibility = View.GONE
                        if ("playlist" == dialog.operatingType) {
                            dialog.listener?.onRefresh(null)
                        } else {
                            if (dialog.listener != null) {
                                val od = dialog.operatingData
                                dialog.listener?.onMusicDeleted(od?.musics)
                            }
                        }
                        if (dialog.activity != null && dialog.activity != null) {
                            dialog.activity!!.sendBroadcast(
                                IntentHelper.newActionIntent(
                                    dialog.activity!!,
                                    PlaylistActions.of(MusicApplication.getInstance())
                                        .playlistChangedAction
                                )
                            )
                        }
                        if (dialog.activity != null && !dialog.requireActivity()
                                .isFinishing && !dialog.requireActivity().isDestroyed
                        ) {
                            try {
                                dialog.dismiss()
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                            }
                        }
                    }
                } else if (msg.what == 2) {
                    Toast.makeText(
                        dialog.activity, dialog.activity?.getString(StringIds.please_select_music),
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (msg.what == 3) {
                    dialog.progressBar?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 删除成功提示，并发送播放列表更新广播
     */
    private fun showDeleteSuccessToast() {
        // Uses the application context, because this path runs after the dialog and its activity
        // may be gone.
        Toast.makeText(
            MusicApplication.getInstance(),
            MusicApplication.getInstance().getString(StringIds.delete_success),
            Toast.LENGTH_SHORT
        ).show()
        MusicApplication.getInstance().sendBroadcast(
            IntentHelper.newActionIntent(
                MusicApplication.getInstance(),
                PlaylistActions.of(MusicApplication.getInstance()).playlistChangedAction
            )
        )
    }
}
