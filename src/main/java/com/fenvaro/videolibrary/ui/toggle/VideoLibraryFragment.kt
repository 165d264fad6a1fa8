/*
 * Shows videos as a grid or a list in one of several modes chosen by the "function" argument, and
 * runs single-video and multi-select actions on them. onViewCreated wires things in a fixed order:
 * title and action bar first, then the recycler, adapter and selection tracker, then the
 * view-model observers that submit lists to that adapter. Lists come from VideoStoreViewModel
 * LiveData, are shaped by VideoListUtils.buildDisplayList and passed to VideoAdapter. Any
 * selection in ItemSelection opens an ActionMode titled selected/total. On Android R and later,
 * delete and move-to-private may return a PendingIntent, which is launched through an IntentSender
 * launcher; its result callback finishes the work using lists kept in the activity-scoped
 * VideoLibraryViewModel.
 */
package com.fenvaro.videolibrary.ui.toggle

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.video.videoplayercore.service.AudioPlayService
import com.fenvaro.videolibrary.ui.OnUpdateUIListener
import com.fenvaro.videoplayer.VideoPlayerActivity
import databinding.FragmentVideoLibraryBinding
import decoration.SpaceItemDecoration
import dialog.DialogHelper
import dialog.OnDialogResultListener
import android.content.ClipData
import android.net.Uri
import android.text.format.DateUtils
import android.text.format.Formatter
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.entity.Video
import app.progress.DialogCallback
import app.progress.ProgressDialogFragment
import app.videolibrary.DialogCancelHandler
import app.saf.SafUtils
import app.saf.SafUtils.checkStorageAccess
import app.saf.SafUtils.onActivityResult
import app.saf.VideoFileUtils
import app.sheets.VideoActionSheet
import app.sheets.VideoMenuSheet
import app.videos.VideoListViewModelFactory
import callback.ProgressListener
import callback.ResultCallback
import enums.MediaType
import enums.OperationType
import model.MediaItem
import payload.PlaylistPayload
import selection.ItemSelection
import transition.FadeTransition
import animator.VideoItemAnimator
import videomodule.VideoModuleCallback
import helper.ContextHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import library.VideoLibrary
import permissions.PermissionResults
import player.VideoPlayerManager
import player.playerDataStore
import request.PermissionRequester
import store.VideoStoreViewModel
import util.LibraryState
import util.MenuUtils
import util.OperateListHelper
import util.PrivacyPreferences
import util.VideoListUtils
import videolibrary.R
import viewmodel.VideoLibraryViewModel
import java.io.File

class VideoLibraryFragment : Fragment() {

    /**
     * Play mode and orientation, copied into each playlist built by onItemClick; null when the
     * arguments carry no config.
     */
    private var videoConfig: PlaylistPayload? = null
    /**
     * Main-looper handler that posts scrollToTopRunnable; it is created in onCreate, set to null
     * in onDestroyView and created again in onViewCreated.
     */
    private var handler: Handler? = null
    private lateinit var mVideoStoreViewModel: VideoStoreViewModel
    private lateinit var mVideoLibraryViewModel: VideoLibraryViewModel
    private lateinit var mVideoAdapter: VideoAdapter
    private lateinit var mBinding: FragmentVideoLibraryBinding
    /**
     * Created in setupRecyclerView, and its observer starts and updates the action mode;
     * clearSelection checks isInitialized because it can be called before then.
     */
    private lateinit var mVideoTracker: ItemSelection<Video>
    private var actionMode: ActionMode? = null
    /**
     * Mode from the "function" argument: 1 titles the screen by the last path segment of the key,
     * 2 by the query, 3 uses the private title and a separate last-play key, and any other value
     * uses the library title. Every VideoListUtils call passes function != 2 as its flag.
     */
    private var function = 0
    /**
     * True when the action bar already had both home-as-up and show-home set before this fragment;
     * in that case setupActionBar and onHiddenChanged leave those flags alone.
     */
    private var actionBarFlagsSet = false
    /**
     * Set while the action mode is open, so onScrolled does not show the app bar again.
     */
    private var inActionMode = false

    /**
     * Read once at construction. When it is null, row taps, delete, play and edit do nothing, and
     * the two getters below fall back to their defaults.
     */
    private var moduleCallback: VideoModuleCallback? = VideoLibrary.getInstance()?.getCallback()
    /**
     * Column name and a flag, passed to search and loadFolderVideos and shown as the current
     * choice in the sort dialog.
     */
    private var sortOption = Pair("date_modified", false)
    /**
     * Saved to and restored from instance state under "mFileBeans".
     */
    private var fileBeans: List<MediaItem> = ArrayList()
    /**
     * The "key" argument: a folder path for function 1 and a query for function 2. It is also the
     * key used to fetch VideoStoreViewModel, so each distinct key gets its own store instance from
     * the activity.
     */
    private var searchKey = ""

    /**
     * With no module callback, search stays enabled and cloud mode stays off.
     */
    private val isSearchEnabled: Boolean get() = moduleCallback?.isSearchEnabled() ?: true
    private val isCloudMode: Boolean get() = moduleCallback?.isCloudMode() ?: false
    val viewType: Int
        get() = mVideoAdapter.viewType

    /**
     * Callbacks for the selection action mode started by the tracker observer; actionMode is
     * non-null exactly while that mode is open.
     */
    private val actionModeCallback = object : ActionMode.Callback {
        // Runs on finish() or when the user closes the bar. It nulls actionMode so the next
        // selection starts a fresh mode, clears the selection, and tells whichever of activity and
        // parent fragment implements OnUpdateUIListener to show the app bar again.
        override fun onDestroyActionMode(mode: ActionMode?) {
            actionMode = null
            mVideoTracker.clearSelection()
            mVideoAdapter.selectMode = "no_select_mode"
            if (activity != null && requireActivity() is OnUpdateUIListener) {
                inActionMode = false
                (requireActivity() as OnUpdateUIListener).updateAppBar(true)
            }
            if (parentFragment != null && requireParentFragment() is OnUpdateUIListener) {
                inActionMode = false
                (requireParentFragment() as OnUpdateUIListener).updateAppBar(true)
            }
            requireActivity()
            if (parentFragment != null) {
                requireParentFragment()
            }
        }

        // Sets the first title. Example: 1 of 40 videos selected gives "1/40". The total comes
        // from VideoListUtils.getVideoCount on the adapter's item count, with the same flag that
        // getVideos uses, so the count matches what select-all would select.
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu): Boolean {
            mode?.menuInflater?.inflate(R.menu.menu_select_mode, menu)
            val selected = mVideoTracker.selection.size()
            val total = VideoListUtils.getVideoCount(mVideoAdapter.itemCount, function != 2)
            setActionModeTitle("$selected/$total", mode)
            return true
        }

        // Hides the app bar for the life of the mode, sets inActionMode, and tints the menu icons.
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu): Boolean {
            if (activity != null && requireActivity() is OnUpdateUIListener) {
                inActionMode = true
                (requireActivity() as OnUpdateUIListener).updateAppBar(false)
            }
            if (parentFragment != null && requireParentFragment() is OnUpdateUIListener) {
                inActionMode = true
                (requireParentFragment() as OnUpdateUIListener).updateAppBar(false)
            }
            requireActivity()
            if (parentFragment != null) {
                requireParentFragment()
            }
            MenuUtils.tintMenu(menu, requireContext())
            return true
        }

        // Select-all toggles: when every video is already selected it clears the selection,
        // otherwise it selects all videos. Delete first copies the selection into the view model's
        // deleteVideos, because deleteLauncher reads that list later when the system dialog
        // returns. The method always returns true.
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            val itemId = item?.itemId
            if (itemId != R.id.action_select_all) {
                if (itemId == R.id.action_delete) {
                    // With nothing selected, the click is consumed and the mode stays open.
                    if (mVideoTracker.selection.isEmpty) return true
                    mVideoLibraryViewModel.deleteVideos.clear()
                    mVideoLibraryViewModel.deleteVideos.addAll(mVideoTracker.selection)
                    moduleCallback?.onDeleteVideos(
                        requireActivity(),
                        mVideoLibraryViewModel.deleteVideos
                    ) { videos -> deleteVideos(videos) }
                }
            } else {
                val selected = mVideoTracker.selection.size()
                // Example: with 40 of 40 selected, the selection is cleared; the tracker observer
                // then keeps the mode open with the title "0/40".
                if (selected == VideoListUtils.getVideoCount(mVideoAdapter.itemCount, function != 2)) {
                    mVideoTracker.clearSelection()
                } else {
                    mVideoTracker.setItemsSelected(
                        VideoListUtils.getVideos(mVideoAdapter.currentList, function != 2),
                        true
                    )
                }
            }
            return true
        }
    }

    /**
     * Row callbacks. With no action mode open, a tap plays the video; during the mode, a tap adds
     * the video to the selection.
     */
    private val adapterCallback = object : VideoAdapter.OnItemClickListener {
        override fun onItemClick(video: Video, position: Int) {
            // A true or null private flag is replaced by function == 3; a false flag is left
            // unchanged.
            if (video.isPrivateVideo || video.isPrivateVideo == null) {
                video.isPrivateVideo = function == 3
            }
            if (actionMode == null) {
                moduleCallback?.let { callback ->
                    callback.onVideoClick(requireContext().applicationContext, video)
                    // Play time and last-play are recorded before the player starts, and
                    // setLastPlayId moves the adapter's highlight at once instead of waiting for
                    // the datastore observer.
                    val currentTimeMillis = System.currentTimeMillis()
                    VideoPlayerManager.getInstance(requireActivity().applicationContext)
                        .updatePlayTime(video, currentTimeMillis)
                    VideoPlayerManager.getInstance(requireActivity().applicationContext).saveLastPlay(video)
                    mVideoAdapter.setLastPlayId(video.id)
                    // The playlist holds every video in the current list. The tapped adapter
                    // position is turned into a video index by getVideoPosition, and play mode and
                    // orientation come from videoConfig when it is present.
                    val builder = PlaylistPayload.Builder()
                    videoConfig?.let {
                        builder.setPlayMode(it.playMode)
                        builder.setOrientation(it.orientation)
                    }
                    builder.setVideos(VideoListUtils.getVideos(mVideoAdapter.currentList, function != 2))
                    builder.setPosition(VideoListUtils.getVideoPosition(position, function != 2))
                    // The player hands back a video chosen to be moved to the private folder.
                    videoActionLauncher.launch(VideoPlayerActivity.intent(requireContext(), builder.build()))
                }
            } else {
                // Selection only; the call passes true, so a tap during the mode never removes a
                // video here.
                mVideoTracker.setItemsSelected(listOf(video), true)
            }
        }

        // Uses the same private-flag rule as onItemClick, then opens the menu sheet with handlers
        // bound to this video and its adapter position.
        override fun onMoreClick(view: View, video: Video, position: Int) {
            if (video.isPrivateVideo || video.isPrivateVideo == null) {
                video.isPrivateVideo = function == 3
            }
            val dialog = VideoMenuSheet.newInstance(video, function)
            dialog.setListener(VideoMenuActions(video, position))
            dialog.show(parentFragmentManager, VideoMenuSheet.TAG)
        }
    }

    /**
     * Registered while the fragment is being constructed, which the Activity Result API requires
     * to happen before the fragment starts.
     */
    private val videoActionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // 1116: the video was chosen to be moved to the private folder
            if (result.resultCode == 1116) {
                // The chosen video arrives as the Parcelable extra "ARG_VIDEO"; if the extra is
                // absent, nothing happens.
                result.data?.getParcelableExtra<Video>("ARG_VIDEO")?.let { moveToPrivate(it) }
            }
        }

    /**
     * On OK, runs renameVideo again with the video, name and position that the first attempt
     * stored in the view model; on cancel nothing changes.
     */
    private val renameLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                renameVideo(
                    mVideoLibraryViewModel.renameVideo,
                    mVideoLibraryViewModel.renameName,
                    mVideoLibraryViewModel.renamePosition
                )
            }
        }

    private var permissionRequester = PermissionRequester.create(this)

    /**
     * Result of the system delete dialog launched by the deleteResult observer. On OK, the stored
     * deleteVideos are removed from the player and the store, and a success toast is shown; on
     * cancel nothing is touched.
     */
    private val deleteLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                removeFromPlayer(mVideoLibraryViewModel.deleteVideos)
                mVideoStoreViewModel.onVideosDeleted(mVideoLibraryViewModel.deleteVideos)
                onVideosChanged(mVideoLibraryViewModel.deleteVideos)
                buildOperateList(0, mVideoLibraryViewModel.deleteVideos)
                Toast.makeText(requireContext(), R.string.delete_success, Toast.LENGTH_SHORT).show()
            }
        }

    /**
     * Result of the consent dialog for the move to private. OK finishes the move with
     * privateVideos and the privatePaths recorded in moveToPrivate's onSuccess; cancel clears the
     * recorded paths on an IO coroutine so a later move does not reuse them.
     */
    private val privateLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                Toast.makeText(requireContext(), R.string.move_success, Toast.LENGTH_SHORT).show()
                removeFromPlayer(mVideoLibraryViewModel.privateVideos)
                mVideoStoreViewModel.onVideosMoved(
                    mVideoLibraryViewModel.privateVideos,
                    mVideoLibraryViewModel.privatePaths
                )
                onVideosChanged(mVideoLibraryViewModel.privateVideos)
                buildOperateList(2, mVideoLibraryViewModel.privateVideos)
            } else if (result.resultCode == Activity.RESULT_CANCELED) {
                MainScope().launch(Dispatchers.IO) {
                    mVideoLibraryViewModel.privatePaths.clear()
                }
            }
        }

    /**
     * Jumps to the top only while isScrollToTop is set. The flag is set by observeViewModels, the
     * sort dialog and view-type changes, and any scroll-state change clears it, so a user drag
     * cancels a pending jump.
     */
    private val scrollToTopRunnable = Runnable {
        if (mVideoLibraryViewModel.isScrollToTop) {
            try {
                // post defers the scroll until the RecyclerView's next pass on the main thread.
                mBinding.rvVideo.post { mBinding.rvVideo.scrollToPosition(0) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sets the title for the current mode on whichever of activity and parent fragment implements
     * OnUpdateUIListener, or on both. Example: function 1 with key "/storage/x/Movies" shows
     * "Movies"; function 2 with an empty key shows the search string.
     */
    private fun setupTitle() {
        if (requireActivity() is OnUpdateUIListener) {
            val listener = requireActivity() as OnUpdateUIListener
            when (function) {
                1 -> listener.updateTitle(File(searchKey).name)
                2 -> listener.updateTitle(
                    if (TextUtils.isEmpty(searchKey)) getString(R.string.search) else searchKey
                )
                3 -> listener.updateTitle(getString(R.string.private_video))
                else -> listener.updateTitle(getString(R.string.video_library))
            }
        }
        if (parentFragment != null && requireParentFragment() is OnUpdateUIListener) {
            val listener = requireParentFragment() as OnUpdateUIListener
            when (function) {
                1 -> listener.updateTitle(File(searchKey).name)
                2 -> listener.updateTitle(
                    if (TextUtils.isEmpty(searchKey)) getString(R.string.search) else searchKey
                )
                3 -> listener.updateTitle(getString(R.string.private_video))
                else -> listener.updateTitle(getString(R.string.video_library))
            }
        }
    }

    /**
     * Keeps the player in line with videos that have been removed, checking three cases in order.
     * If audio playback is running, the videos are dropped from its queue and an exit broadcast is
     * sent once nothing is current. If the floating player is active, the videos are dropped and
     * the player is stopped and torn down once nothing is current. Otherwise only the stored
     * last-play is cleared, and only when it is one of the removed videos.
     */
    private fun removeFromPlayer(videos: List<Video>) {
        val playerManager = VideoPlayerManager.getInstance(requireActivity().applicationContext)
        val service = AudioPlayService.getInstance()
        if (service != null && service.isPlayingAudio) {
            playerManager.removeVideos(videos.toMutableList())
            if (playerManager.currentVideo == null) {
                requireContext().sendBroadcast(Intent("com.fenvaro.video.videoplayercore.MSG_EXIT_AUDIO_PLAY"))
            }
            // Returning here keeps the floating-player and last-play branches from also running.
            return
        }
        if (playerManager.isFloatingMode()) {
            playerManager.removeVideos(videos.toMutableList())
            if (playerManager.currentVideo == null) {
                playerManager.setPlaying(false)
                playerManager.setFloatingVisible(false)
                moduleCallback?.stopFloatingPlayer(requireActivity().application, true)
                playerManager.release()
                playerManager.reset()
            }
        } else {
            // The last-play video is read on IO inside MainScope, so this work is not tied to the
            // fragment's lifecycle.
            MainScope().launch(Dispatchers.IO) {
                val lastPlayVideo = mVideoStoreViewModel.getLastPlayVideo(false)
                if (lastPlayVideo != null) {
                    for (video in videos) {
                        if (lastPlayVideo.id == video.id) {
                            playerManager.clearLastPlay()
                        }
                    }
                }
            }
        }
    }

    /**
     * Colors the whole title with action_mode_title; a null mode leaves everything unchanged.
     */
    private fun setActionModeTitle(title: String, mode: ActionMode?) {
        val selectedText = SpannableString(title)
        selectedText.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.action_mode_title)),
            0,
            selectedText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        mode?.title = selectedText
    }

    /**
     * Copies the affected videos, and the videos in the current list (filtered with the same
     * function != 2 flag), into new lists and returns OperateListHelper.getOperateList for the
     * given type. Callers in this file pass 0 after a delete, 1 after a rename, 2 after a move to
     * private and 3 on moveEvent.
     */
    private fun buildOperateList(
        type: Int,
        operateList: List<Video>,
        fileBeans: List<MediaItem> = ArrayList()
    ): List<Any> {
        val preOperateList = ArrayList<Video>()
        preOperateList.addAll(operateList)
        val totalFileList = ArrayList<Video>()
        totalFileList.addAll(VideoListUtils.getVideos(mVideoAdapter.currentList, function != 2))
        return OperateListHelper.getOperateList(
            requireContext(),
            type,
            preOperateList,
            totalFileList,
            fileBeans
        )
    }

    /**
     * Builds the adapter, layout manager and selection tracker. It must run before
     * observeViewModels, whose observers submit lists to mVideoAdapter and read the tracker.
     */
    private fun setupRecyclerView() {
        val rvVideo = mBinding.rvVideo
        // Item changes never resize the RecyclerView itself.
        rvVideo.setHasFixedSize(true)
        rvVideo.addItemDecoration(SpaceItemDecoration(requireContext(), R.dimen.video_item_space))
        rvVideo.itemAnimator = VideoItemAnimator(OvershootInterpolator(1.0f))
        mVideoAdapter = VideoAdapter(requireContext())
        // The list always starts as a two-column vertical grid; the viewTypeLiveData observer can
        // later swap in a linear manager.
        val gridLayoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        // View types 2 and 3 fill the whole row of 2 spans; every other row takes one cell. The
        // lookup in the view-type observer must stay the same.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (mVideoAdapter.getItemViewType(position)) {
                    2, 3 -> 2
                    else -> 1
                }
            }
        }
        rvVideo.adapter = mVideoAdapter
        rvVideo.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Any scroll-state change, a user drag included, cancels a pending jump to the top.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                mVideoLibraryViewModel.isScrollToTop = false
                super.onScrollStateChanged(recyclerView, newState)
            }

            // Shows the app bar only when the list cannot scroll further up and no action mode is
            // open. Only the activity is told here, not a parent fragment.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (activity != null && requireActivity() is OnUpdateUIListener) {
                    (requireActivity() as OnUpdateUIListener).updateAppBar(
                        !inActionMode && !recyclerView.canScrollVertically(-1)
                    )
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        rvVideo.layoutManager = gridLayoutManager
        // Any key and any position may be selected, and several at once.
        mVideoTracker = ItemSelection(object : ItemSelection.Predicate<Video>() {
            override fun canSelectKey(key: Video, selected: Boolean): Boolean = true

            override fun canSelectAt(position: Int, selected: Boolean): Boolean = true

            override fun allowsMultiple(): Boolean = true
        }).apply {
            addObserver(object : ItemSelection.Observer() {
                // Keeps the action mode in step with the selection. The first selection starts the
                // mode. While something is selected, the title and select-all icon are updated and
                // the adapter is put in select_mode. An empty selection with no mode returns the
                // adapter to no_select_mode. An empty selection with the mode still open keeps it,
                // showing "0/total" and un_select_mode. Example: 3 of 10 selected gives the title
                // "3/10" and passes false to updateSelectAllIcon; 10 of 10 passes true.
                override fun onSelectionChanged() {
                    super.onSelectionChanged()
                    val total = VideoListUtils.getVideoCount(mVideoAdapter.itemCount, function != 2)
                    val selected = mVideoTracker.selection.size()
                    if (!mVideoTracker.selection.isEmpty) {
                        if (actionMode == null) {
                            // The host must be an AppCompatActivity, or this cast throws; starting
                            // the mode runs onCreateActionMode and onPrepareActionMode.
                            actionMode = (requireActivity() as AppCompatActivity)
                                .startSupportActionMode(actionModeCallback)
                        }
                        actionMode?.menu?.let {
                            MenuUtils.updateSelectAllIcon(it, requireContext(), selected == total)
                        }
                        setActionModeTitle("$selected/$total", actionMode)
                        if (mVideoAdapter.selectMode == "no_select_mode"
                            || mVideoAdapter.selectMode == "un_select_mode"
                        ) {
                            mVideoAdapter.selectMode = "select_mode"
                        }
                    } else if (actionMode == null) {
                        if (mVideoAdapter.selectMode == "select_mode") {
                            mVideoAdapter.selectMode = "no_select_mode"
                        }
                    } else {
                        actionMode?.menu?.let {
                            MenuUtils.updateSelectAllIcon(it, requireContext(), selected == total)
                        }
                        setActionModeTitle("$selected/$total", actionMode)
                        if (mVideoAdapter.selectMode == "select_mode") {
                            mVideoAdapter.selectMode = "un_select_mode"
                        }
                    }
                }
            })
        }
        mVideoAdapter.setSelectionTracker(mVideoTracker)
        mVideoAdapter.setOnItemClickListener(adapterCallback)
    }

    /**
     * Fetches both activity-scoped view models, then chooses the list source. With a non-empty
     * key, function 2 runs a search, function 3 observes the full videos list, and any other value
     * loads the folder at the key; with an empty key the full videos list is observed. It also
     * sends delete and move results to the IntentSender launchers, and keeps the view type, the
     * tip and the last-play highlight up to date.
     */
    private fun observeViewModels() {
        mVideoStoreViewModel = ViewModelProvider(
            requireActivity(),
            VideoListViewModelFactory(requireActivity().application)
        ).get(searchKey, VideoStoreViewModel::class.java)
        mVideoLibraryViewModel = ViewModelProvider(
            requireActivity(),
            VideoListViewModelFactory(requireActivity().application)
        ).get(VideoLibraryViewModel::class.java)
        // Each new view asks for a jump to the top when the first non-empty list arrives.
        mVideoLibraryViewModel.isScrollToTop = true

        // Highlights the last-played video from the player datastore. Function 3 reads its own
        // key, a missing key gives -1, and function 2 ignores the value.
        requireContext().playerDataStore.data.asLiveData().observe(viewLifecycleOwner) { preferences ->
            val lastPlayId = preferences[longPreferencesKey(
                if (function != 3) "last_play_video_id" else "last_play_encrypted_video_id"
            )] ?: -1L
            if (function != 2) {
                mVideoAdapter.setLastPlayId(lastPlayId)
            }
        }

        if (!TextUtils.isEmpty(searchKey)) {
            when (function) {
                2 -> {
                    // Search results never show the empty layout; a search with no hits just
                    // leaves the list empty.
                    mVideoStoreViewModel.search(searchKey, sortOption, function == 3)
                    mVideoStoreViewModel.searchVideos.observe(viewLifecycleOwner) { list ->
                        mBinding.layoutEmpty.root.visibility = View.GONE
                        mVideoAdapter.submitList(VideoListUtils.buildDisplayList(list, function != 2))
                        mVideoAdapter.setSearchKey(searchKey)
                    }
                }

                3 -> {
                    mVideoStoreViewModel.videos.observe(viewLifecycleOwner) { list ->
                        mBinding.layoutEmpty.root.visibility =
                            if (list.isEmpty()) View.VISIBLE else View.GONE
                        // Runs after the diff is committed. The runnable is removed before being
                        // posted again, so a burst of updates leaves only one pending.
                        mVideoAdapter.submitList(VideoListUtils.buildDisplayList(list, function != 2)) {
                            if (list.isNotEmpty()) {
                                handler?.removeCallbacks(scrollToTopRunnable)
                                handler?.post(scrollToTopRunnable)
                            }
                        }
                    }
                }

                else -> {
                    // Any mode other than 2 or 3 treats the key as a folder and loads its videos.
                    mVideoStoreViewModel.loadFolderVideos(searchKey, sortOption, function == 3)
                    mVideoStoreViewModel.folderVideos.observe(viewLifecycleOwner) { list ->
                        mBinding.layoutEmpty.root.visibility =
                            if (list.isEmpty()) View.VISIBLE else View.GONE
                        mVideoAdapter.submitList(VideoListUtils.buildDisplayList(list, function != 2)) {
                            if (list.isNotEmpty()) {
                                handler?.removeCallbacks(scrollToTopRunnable)
                                handler?.post(scrollToTopRunnable)
                            }
                        }
                    }
                }
            }
        } else {
            mVideoStoreViewModel.videos.observe(viewLifecycleOwner) { list ->
                mBinding.layoutEmpty.root.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                mVideoAdapter.submitList(VideoListUtils.buildDisplayList(list, function != 2)) {
                    if (list.isNotEmpty()) {
                        handler?.removeCallbacks(scrollToTopRunnable)
                        handler?.post(scrollToTopRunnable)
                    }
                }
            }
        }

        // A null result means the store deleted the videos directly. On R and later, a
        // PendingIntent result needs the user's consent, so it is launched through deleteLauncher,
        // which finishes the work on OK. Below R, any non-null result is shown as a failure.
        mVideoStoreViewModel.deleteResult.observe(viewLifecycleOwner) { result ->
            if (result != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (result is PendingIntent) {
                        try {
                            deleteLauncher.launch(IntentSenderRequest.Builder(result.intentSender).build())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    Toast.makeText(requireContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(requireContext(), R.string.delete_success, Toast.LENGTH_SHORT).show()
                onVideosChanged(mVideoLibraryViewModel.deleteVideos)
            }
        }

        mVideoLibraryViewModel.refreshEvent.observe(viewLifecycleOwner) { changed ->
            mVideoLibraryViewModel.sortOrder.observe(viewLifecycleOwner) { order ->
                if (changed == true) {
                    sortOption = order
                }
            }
        }

        // Applies a new view type only when it differs from the adapter's. Type 1 installs a fresh
        // two-column grid with the same span rule, and type 0 installs a vertical linear list. The
        // adapter's viewType is updated after the layout manager; any other value changes only the
        // adapter.
        mVideoLibraryViewModel.viewTypeLiveData.observe(viewLifecycleOwner) { type ->
            if (type != viewType) {
                if (type == 1) {
                    val gridLayoutManager =
                        GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
                    gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            return when (mVideoAdapter.getItemViewType(position)) {
                                2, 3 -> 2
                                else -> 1
                            }
                        }
                    }
                    mBinding.rvVideo.layoutManager = gridLayoutManager
                } else if (type == 0) {
                    mBinding.rvVideo.layoutManager =
                        LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                }
                mVideoAdapter.viewType = type!!
            }
        }

        mVideoLibraryViewModel.tipVisible.observe(viewLifecycleOwner) { visible ->
            mBinding.layoutTip.root.visibility = if (visible!!) View.VISIBLE else View.GONE
        }

        mBinding.layoutTip.btnTip.setOnClickListener {
            requireActivity()
        }

        // The last-played id is read once more from VideoPlayerManager. Whichever of this and the
        // datastore observer runs last decides the highlight.
        lifecycleScope.launch(Dispatchers.Main) {
            val lastPlayId = VideoPlayerManager.getInstance(requireActivity().applicationContext).getLastPlayId()
            mVideoAdapter.setLastPlayId(lastPlayId)
        }

        // Same pattern as deleteResult, but for the move to private: a PendingIntent on R and
        // later goes to privateLauncher, and null means the move finished without needing consent.
        mVideoStoreViewModel.moveResult.observe(viewLifecycleOwner) { result ->
            if (result != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (result is PendingIntent) {
                        try {
                            privateLauncher.launch(IntentSenderRequest.Builder(result.intentSender).build())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    Toast.makeText(requireContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(requireContext(), R.string.move_success, Toast.LENGTH_SHORT).show()
            }
        }

        // The second element of the pair is the moved video; it is removed from the player and
        // passed to buildOperateList as type 3.
        mVideoLibraryViewModel.moveEvent.observe(viewLifecycleOwner) { pair ->
            removeFromPlayer(listOf(pair.second))
            onVideosChanged(mutableListOf(pair.second))
            buildOperateList(3, listOf(pair.second))
        }
    }

    /**
     * Checks each video with SafUtils.needsAccessRequest on its folder. If any video needs access,
     * storage access is checked for the first such path, and the continuation then handles the
     * whole list. On R and later outside function 3, the store delete runs with no dialog and the
     * mode finishes. Otherwise a confirm dialog is shown, and only result -1 deletes the videos,
     * updates the player and finishes the mode.
     */
    private fun deleteVideos(videos: List<Video>) {
        val paths = ArrayList<String>()
        val otherVideos = ArrayList<Video>()
        var hasSdCardVideo = false
        for (video in videos) {
            if (SafUtils.needsAccessRequest(video.folderPath)) {
                paths.add(File(video.folderPath, video.displayName).path)
                hasSdCardVideo = true
                continue
            }
            otherVideos.add(video)
        }
        if (hasSdCardVideo) {
            // Only the first path that needs access is passed to checkStorageAccess; the block
            // below is its continuation.
            checkStorageAccess(paths[0]) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && function != 3) {
                    mVideoStoreViewModel.deleteVideos(videos)
                    actionMode?.finish()
                } else {
                    DialogHelper.showDeleteDialog(
                        parentFragmentManager,
                        object : OnDialogResultListener<Int> {
                            override fun onResult(result: Int) {
                                if (result == -1) {
                                    mVideoStoreViewModel.deleteVideos(videos)
                                    removeFromPlayer(videos.toMutableList())
                                    onVideosChanged(videos.toMutableList())
                                    buildOperateList(0, videos.toMutableList())
                                    actionMode?.finish()
                                }
                            }
                        })
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && function != 3) {
            mVideoStoreViewModel.deleteVideos(videos)
            actionMode?.finish()
        } else {
            DialogHelper.showDeleteDialog(parentFragmentManager, object : OnDialogResultListener<Int> {
                override fun onResult(result: Int) {
                    if (result == -1) {
                        mVideoStoreViewModel.deleteVideos(videos)
                        removeFromPlayer(videos.toMutableList())
                        onVideosChanged(videos.toMutableList())
                        buildOperateList(0, videos.toMutableList())
                        actionMode?.finish()
                    }
                }
            })
        }
    }

    /**
     * Copies one video into private storage with VideoFileUtils.encryptVideo while a progress
     * dialog is shown; progress, finished and success flags go through VideoLibraryViewModel. On
     * success, the video and each path produced are recorded in privateVideos and privatePaths,
     * which privateLauncher reads if the store's move needs consent. Below R, the list and the
     * player are updated here directly.
     */
    private fun moveToPrivate(video: Video) {
        // Marked unfinished before the dialog is shown; every callback, including the dialog's
        // own, sets it back to true.
        mVideoLibraryViewModel.setProcessFinished(false)
        val progressDialog = ProgressDialogFragment.newInstance(getString(R.string.moving))
            .addCallback(object : DialogCallback<Int> {
                override fun onResult(choice: Int) = mVideoLibraryViewModel.setProcessFinished(true)
            })
            // Cancel also stops the copy.
            .addCallback(DialogCancelHandler())
        progressDialog.show(parentFragmentManager, ProgressDialogFragment.getTag())
        VideoFileUtils.encryptVideo(
            requireActivity().application,
            MediaType.VIDEO,
            video.uriString,
            video.path,
            video.size,
            object : ProgressListener {
                override fun onProgress(progress: Double) {
                    // Fractional progress is truncated; for example, 42.9 becomes 42.
                    mVideoLibraryViewModel.setProgress(progress.toInt())
                }
            },
            object : ResultCallback {
                override fun onFailure(type: OperationType, items: MutableList<MediaItem>) {
                    mVideoLibraryViewModel.setProcessFinished(true)
                    mVideoLibraryViewModel.setProcessSuccess(false)
                }

                override fun onError(type: OperationType, e: Exception) {
                    mVideoLibraryViewModel.setProcessFinished(true)
                    mVideoLibraryViewModel.setProcessSuccess(false)
                }

                override fun onSuccess(type: OperationType, fileBeans: MutableList<MediaItem>) {
                    // Only onSuccess dismisses the dialog from here. State loss is allowed because
                    // the callback can arrive after the fragment has saved its state.
                    progressDialog.dismissAllowingStateLoss()
                    mVideoLibraryViewModel.setProcessFinished(true)
                    mVideoLibraryViewModel.setProcessSuccess(true)
                    // Cleared first, so privateVideos holds exactly this one video.
                    mVideoLibraryViewModel.privateVideos.clear()
                    mVideoLibraryViewModel.privateVideos.add(video)
                    // Each returned item's path is recorded and passed to the store with the
                    // video, so several items lead to several moveToPrivate calls.
                    for (fileBean in fileBeans) {
                        mVideoLibraryViewModel.addPrivatePath(fileBean.path)
                        mVideoStoreViewModel.moveToPrivate(listOf(video), fileBean.path)
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        removeFromPlayer(listOf(video))
                        onVideosChanged(mVideoLibraryViewModel.privateVideos)
                        buildOperateList(2, listOf(video))
                    }
                }
            })
    }

    private fun setupEmptyState() {
        mBinding.layoutEmpty.ivEmpty.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_empty_video)
        mBinding.layoutEmpty.tvEmpty.text = getString(R.string.no_video)
    }

    /**
     * Like a row tap, but playback is started through the module callback. The playlist comes from
     * the single-argument getVideos and carries no play mode or orientation.
     */
    private fun playVideo(video: Video, position: Int) {
        moduleCallback?.let { callback ->
            callback.onVideoClick(requireContext(), video)
            val playerManager = VideoPlayerManager.getInstance(requireContext().applicationContext)
            playerManager.updatePlayTime(video, System.currentTimeMillis())
            playerManager.saveLastPlay(video)
            mVideoAdapter.setLastPlayId(video.id)
            callback.playVideo(
                requireContext(),
                PlaylistPayload.Builder()
                    .setVideos(VideoListUtils.getVideos(mVideoAdapter.currentList))
                    .setPosition(VideoListUtils.getVideoPosition(position, function != 2))
                    .build()
            )
        }
    }

    private fun switchEditMode() {
        mVideoLibraryViewModel.changeEditMode(1)
    }

    /**
     * With no key and not embedded, the up button closes the activity; otherwise it goes through
     * the back path, where registerBackCallback may handle it.
     */
    private fun navigateBack() {
        if (TextUtils.isEmpty(searchKey) && !LibraryState.isEmbedded()) {
            requireActivity().finish()
        } else {
            requireActivity().onBackPressed()
        }
    }

    /**
     * Enabled only for function 1 and 2. It resets the title to the library title and pops every
     * back-stack entry. Because it is tied to viewLifecycleOwner, it is removed when the view is
     * destroyed.
     */
    private fun registerBackCallback() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(function == 1 || function == 2) {
                override fun handleOnBackPressed() {
                    requireActivity()
                    if (parentFragment != null) {
                        requireParentFragment()
                    }
                    if (activity != null && requireActivity() is OnUpdateUIListener) {
                        (requireActivity() as OnUpdateUIListener)
                            .updateTitle(getString(R.string.video_library))
                    }
                    if (parentFragment != null && requireParentFragment() is OnUpdateUIListener) {
                        (requireParentFragment() as OnUpdateUIListener)
                            .updateTitle(getString(R.string.video_library))
                    }
                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry of the parent
                    // manager.
                    parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }
        )
    }

    private fun onVideosChanged(videos: List<Video>) {}

    /**
     * Stores the video, name and position in the view model first, so renameLauncher can repeat
     * the call after consent. Paths that need SAF access are renamed by SafUtils, keeping the old
     * extension: "clip" for an "mp4" video becomes "clip.mp4". On success, the store, the player
     * and the operate list all get the new name. A null video only stores the state.
     */
    private fun renameVideo(video: Video?, newName: String?, position: Int) {
        mVideoLibraryViewModel.renamePosition = position
        mVideoLibraryViewModel.renameVideo = video
        mVideoLibraryViewModel.renameName = newName
        if (video != null) {
            if (SafUtils.needsAccessRequest(video.path)) {
                val file = File(video.folderPath, video.displayName)
                val newFileName = "$newName.${video.extension}"
                if (SafUtils.renameFile(requireContext(), file.path, newFileName)) {
                    mVideoStoreViewModel.renameVideo(video, newName)
                    VideoPlayerManager.getInstance(requireActivity().applicationContext)
                        .onVideoRenamed(video, newName)
                    buildOperateList(1, listOf(video))
                    Toast.makeText(requireContext(), R.string.rename_success, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireContext(), R.string.rename_failed, Toast.LENGTH_SHORT).show()
                }
            } else {
                // Non-SD files are renamed through VideoFileUtils on IO. When consent is needed the
                // system dialog is launched and this method runs again on OK.
                MainScope().launch(Dispatchers.IO) {
                    VideoFileUtils.renameVideo(
                        requireContext(),
                        MediaType.VIDEO,
                        video.id,
                        video.folderPath,
                        newName,
                        video.title,
                        video.extension,
                        object : ResultCallback {
                            override fun onSuccess(type: OperationType, items: MutableList<MediaItem>) {
                                mVideoStoreViewModel.renameVideo(video, newName)
                                VideoPlayerManager.getInstance(requireActivity().applicationContext)
                                    .onVideoRenamed(video, newName)
                                buildOperateList(1, listOf(video), items)
                                Toast.makeText(requireContext(), R.string.rename_success, Toast.LENGTH_SHORT).show()
                            }

                            override fun onFailure(type: OperationType, items: MutableList<MediaItem>) =
                                Toast.makeText(requireContext(), R.string.rename_failed, Toast.LENGTH_SHORT).show()

                            override fun onError(type: OperationType, e: Exception) =
                                Toast.makeText(requireContext(), R.string.rename_failed, Toast.LENGTH_SHORT).show()
                        })
                }
            }
        }
    }

    /**
     * Reads the current display options. Only when home-as-up and show-home are not both already
     * set does it set them: on for function 1 and 2, off otherwise. Example: with only home-as-up
     * set, actionBarFlagsSet is false, so function 0 turns both flags off.
     */
    private fun setupActionBar() {
        (activity as? AppCompatActivity)?.supportActionBar?.let { actionBar ->
            val showHomeAsUp = actionBar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP
            val showHome = actionBar.displayOptions and ActionBar.DISPLAY_SHOW_HOME
            actionBarFlagsSet = showHomeAsUp != 0 && showHome != 0
            if (!actionBarFlagsSet) {
                val shouldDisplayHome = function == 1 || function == 2
                actionBar.setDisplayHomeAsUpEnabled(shouldDisplayHome)
                actionBar.setDisplayShowHomeEnabled(shouldDisplayHome)
            }
        }
    }

    /**
     * Runs the store search again with a new query and shows the results; an empty query clears
     * the list. The main empty layout stays hidden, and tvSearchEmpty appears only for a non-empty
     * query with no hits.
     */
    fun search(searchKey: String) {
        this.searchKey = searchKey
        mVideoStoreViewModel.search(this.searchKey, sortOption, function == 3)
        mVideoStoreViewModel.searchVideos.observe(viewLifecycleOwner) { list ->
            mBinding.layoutEmpty.root.visibility = View.GONE
            if (this.searchKey.length == 0) {
                mVideoAdapter.submitList(ArrayList())
            } else {
                mBinding.tvSearchEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                mVideoAdapter.submitList(VideoListUtils.buildDisplayList(list, function != 2))
                mVideoAdapter.setSearchKey(this.searchKey)
            }
        }
    }

    /**
     * Does nothing when the type already matches. Otherwise it asks for a jump to the top and
     * leaves the switch to the viewTypeLiveData observer.
     */
    fun setViewType(viewType: Int) {
        if (this.viewType != viewType) {
            mVideoLibraryViewModel.isScrollToTop = true
            mVideoLibraryViewModel.changeViewType(viewType)
        }
    }

    /**
     * Ending the mode runs onDestroyActionMode, which also clears the selection.
     */
    fun finishActionMode() {
        actionMode?.finish()
    }

    /**
     * Reads the first value of the lock type and password flows on IO, then opens the private list
     * through the module callback on Main.
     */
    fun openPrivateVideos() {
        if (!ContextHelper.isAlive(requireContext())) {
            requireActivity()
        } else {
            MainScope().launch(Dispatchers.IO) {
                val lockType = PrivacyPreferences.getLockType(requireContext()).first()
                val password = PrivacyPreferences.getPassword(requireContext()).first()
                withContext(Dispatchers.Main) {
                    moduleCallback?.openPrivateVideo(requireActivity(), password, lockType)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // SafUtils' two request codes are forwarded to it.
        if (requestCode == 12110 || requestCode == 12111) {
            onActivityResult(requestCode, data)
        }
    }

    /**
     * Reads the arguments written by newInstance; a missing key gives an empty string and a
     * missing function gives 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler(Looper.getMainLooper())
        enterTransition = FadeTransition()
        exitTransition = FadeTransition()
        reenterTransition = FadeTransition()
        arguments?.let {
            searchKey = it.getString("key", "")
            function = it.getInt("function", 0)
            videoConfig = it.getParcelable("video_config_bean")
        }
        // Restored on an IO coroutine, so fileBeans can briefly stay the empty list after onCreate
        // returns.
        lifecycleScope.launch(Dispatchers.IO) {
            savedInstanceState?.getParcelableArrayList<MediaItem>("mFileBeans")?.let {
                fileBeans = it
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentVideoLibraryBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    /**
     * Removes any pending scroll so the runnable cannot run against a destroyed view's binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler?.removeCallbacks(scrollToTopRunnable)
        handler = null
    }

    /**
     * When shown again, the title goes back to the library title on both the activity and the
     * parent. When hidden, it turns off the home flags that setupActionBar turned on for function
     * 1 or 2, unless those flags were set before this fragment.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (activity != null && requireActivity() is OnUpdateUIListener) {
                (requireActivity() as OnUpdateUIListener).updateTitle(getString(R.string.video_library))
            }
            if (parentFragment != null && requireParentFragment() is OnUpdateUIListener) {
                (requireParentFragment() as OnUpdateUIListener)
                    .updateTitle(getString(R.string.video_library))
            }
        } else {
            (activity as? AppCompatActivity)?.supportActionBar?.let {
                val shouldDisplayHome = function == 1 || function == 2
                if (!actionBarFlagsSet && shouldDisplayHome) {
                    it.setDisplayHomeAsUpEnabled(false)
                    it.setDisplayShowHomeEnabled(false)
                }
            }
        }
    }

    /**
     * Dispatches by menu id, then returns the superclass result rather than true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            navigateBack()
        } else if (id == R.id.action_search) {
            openSearch()
        } else if (id == R.id.action_select_all) {
            selectAll()
        } else if (id == R.id.action_edit) {
            switchEditMode()
        } else if (id == R.id.action_private) {
            openPrivateVideos()
        } else if (id == R.id.action_sort) {
            showSortDialog()
        } else if (id == R.id.action_list) {
            switchToListView()
        } else if (id == R.id.action_grid) {
            switchToGridView()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Search is shown only in function 0 with search enabled, edit only in function 0 outside
     * cloud mode, and the private entry in every mode except 3.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        MenuUtils.updateViewTypeMenu(menu, requireContext(), viewType)
        menu.findItem(R.id.action_search)?.isVisible = function == 0 && isSearchEnabled
        menu.findItem(R.id.action_edit)?.title = getString(R.string.edit)
        menu.findItem(R.id.action_edit)?.isVisible = function == 0 && !isCloudMode && function != 3
        menu.findItem(R.id.action_private)?.isVisible = function != 3
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionResults.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * The cast needs fileBeans to be an ArrayList, which holds for its initial value and for the
     * list restored in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("mFileBeans", fileBeans as ArrayList<out Parcelable>)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Order matters: setupRecyclerView creates the adapter and tracker that the observers in
     * observeViewModels use.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onDestroyView dropped the handler; a view made again from the back stack gets a new one.
        if (handler == null) handler = Handler(Looper.getMainLooper())
        // Without this call, onPrepareOptionsMenu and onOptionsItemSelected are not called for
        // this fragment.
        setHasOptionsMenu(true)
        SafUtils.initSdPath(requireContext())
        setupTitle()
        setupActionBar()
        registerBackCallback()
        setupEmptyState()
        setupRecyclerView()
        observeViewModels()
    }

    /**
     * Starts the search screen only while the host activity is alive; exceptions are printed, not
     * thrown.
     */
    fun openSearch() {
        try {
            val activity = activity
            if (activity != null && ContextHelper.isAlive(activity)) {
                ToggleSearchActivity.start(activity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds every video in the current list to the selection; the tracker observer opens the action
     * mode if it is not already open.
     */
    fun selectAll() {
        try {
            activity?.let {
                if (!ContextHelper.isAlive(it)) return
                mVideoTracker.setItemsSelected(
                    VideoListUtils.getVideos(mVideoAdapter.currentList, function != 2),
                    true
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the sort dialog with the current column and flag. The choice goes to the view model
     * together with whether this is function 3, and a jump to the top is requested.
     */
    fun showSortDialog() {
        DialogHelper.showSortDialog(
            parentFragmentManager,
            0,
            sortOption.first,
            sortOption.second,
            object : OnDialogResultListener<Pair<String, Boolean>> {
                override fun onResult(result: Pair<String, Boolean>) {
                    mVideoLibraryViewModel.isScrollToTop = true
                    mVideoLibraryViewModel.setSortOrder(
                        result.first,
                        result.second,
                        false,
                        function == 3
                    )
                }
            })
    }

    fun switchToGridView() {
        setViewType(1)
    }

    fun switchToListView() {
        setViewType(0)
    }

    /** Clears the selection, which closes the selection bar. */
    fun clearSelection() {
        // Guards calls made before onViewCreated has built the tracker.
        if (::mVideoTracker.isInitialized) mVideoTracker.clearSelection()
    }

    /** Opens the action sheet of a video shown elsewhere (the recent strip). */
    fun showVideoActions(video: Video) {
        val sheet = VideoActionSheet.newInstance(video)
        // The position is the video's index in the current list, or -1 when it is not there, in
        // which case onPlay plays it alone.
        sheet.setListener(VideoMenuActions(video, VideoListUtils.getVideos(mVideoAdapter.currentList).indexOf(video)))
        sheet.show(parentFragmentManager, VideoActionSheet.TAG)
    }

    /** The items of a video's menu sheet and action sheet. */
    private inner class VideoMenuActions(private val video: Video, private val position: Int) :
        VideoMenuSheet.MenuListener, VideoActionSheet.ActionListener {
        override fun onPlay() {
            if (position >= 0) {
                playVideo(video, position)
            } else {
                moduleCallback?.playVideo(requireContext(), PlaylistPayload.Builder().setVideos(listOf(video)).build())
            }
        }

        /**
         * Adds a function-1 fragment for the video's folder over the whole content view and pushes
         * it on the activity back stack, so back pops it.
         */
        override fun onOpenFolder() {
            requireActivity().supportFragmentManager.beginTransaction()
                .add(android.R.id.content, newInstance(video.folderPath, 1))
                .addToBackStack(null)
                .commit()
        }

        /**
         * Shows the path, the formatted size and the duration. The duration is in milliseconds and
         * divided by 1000 for formatElapsedTime; for example, 125000 shows "02:05".
         */
        override fun onInfo() {
            val info = "${video.path}\n${Formatter.formatFileSize(requireContext(), video.size)}\n" +
                DateUtils.formatElapsedTime(video.duration / 1000)
            AlertDialog.Builder(requireContext()).setTitle(video.title).setMessage(info)
                .setPositiveButton(android.R.string.ok, null).show()
        }

        override fun onEdit() {
            moduleCallback?.editVideo(requireActivity(), video.path)
        }

        /**
         * Prefilled with the current title; after trimming, blank or unchanged names are ignored.
         */
        override fun onRename() {
            val input = EditText(requireContext()).apply { setText(video.title) }
            AlertDialog.Builder(requireContext()).setTitle(R.string.video_rename).setView(input)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val name = input.text.toString().trim()
                    if (name.isNotEmpty() && name != video.title) renameVideo(video, name, position)
                }
                .setNegativeButton(android.R.string.cancel, null).show()
        }

        /**
         * Points the thumbnail at the video's own file and saves it through the store.
         */
        override fun onSetThumbnail() {
            video.thumbnail = video.path
            mVideoStoreViewModel.updateVideo(video)
        }

        override fun onShare() {
            val uri = Uri.parse(video.uri)
            val intent = Intent(Intent.ACTION_SEND).setType(video.mimeType.ifEmpty { "video/*" })
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.clipData = ClipData.newRawUri(video.title, uri)
            startActivity(Intent.createChooser(intent, getString(R.string.video_share)))
        }

        override fun onAddToPlaylist() {
            mVideoStoreViewModel.addToPlaylist(video, getString(R.string.video_default_playlist))
        }

        override fun onDownload() {
            // A copy goes into the shared Movies folder.
            val copy = File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES), video.displayName)
            // Gets the source path and a target in Movies named after the file; both trailing
            // callbacks are null.
            VideoFileUtils.exportVideo(
                requireActivity().application, MediaType.VIDEO, video.title, video.displayName, video.size,
                video.width, video.height, video.path, copy.path, null, null
            )
        }

        override fun onDelete() {
            deleteVideos(listOf(video))
        }

        override fun onFavorite() {
            mVideoStoreViewModel.addToPlaylist(video, getString(R.string.video_favorite))
        }

        override fun onCast() {
            com.fenvaro.ui.cast.ui.activity.controller.ImageControllerActivity.launch(requireActivity(), video.path)
        }

        override fun onMove() {
            moveToPrivate(video)
        }
    }

    companion object {
        private val TAG = VideoLibraryFragment::class.java.simpleName

        /**
         * Writes the "key", "function" and "video_config_bean" arguments that onCreate reads back.
         */
        fun newInstance(
            key: String = "",
            function: Int = 0,
            videoConfig: PlaylistPayload? = null
        ): VideoLibraryFragment {
            return VideoLibraryFragment().apply {
                arguments = Bundle().apply {
                    putString("key", key)
                    putInt("function", function)
                    putParcelable("video_config_bean", videoConfig)
                }
            }
        }
    }
}
