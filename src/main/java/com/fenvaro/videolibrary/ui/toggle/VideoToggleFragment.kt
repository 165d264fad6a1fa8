/*
 * Hosts a two-page ViewPager2 that switches between a video list page and a folder page. Above it
 * sits a horizontal strip of recently played videos, and a top bar drives search, sort, layout,
 * select-all and tab changes. Top bar events go to switchMode, showSortDialog, updateLayoutMode
 * and clearSelection, which reach the live pages through TogglePagerAdapter.getFragmentAt. Sort,
 * layout and display settings are read from VideoLibraryViewModel on the IO dispatcher and then
 * applied to the top bar icons on the main thread. Permission handling runs from the grant button
 * through requestVideoPermission, the permission launcher or the app settings screen, and back
 * into checkStoragePermission. onViewCreated calls checkStoragePermission before pagerAdapter
 * exists, so page calls made in that window find no pages and do nothing.
 */
package com.fenvaro.videolibrary.ui.toggle

import adapter.RecentVideoAdapter
import app.entity.Video
import app.videos.VideoListViewModelFactory
import library.VideoLibrary
import videomodule.VideoModuleCallback

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.switchMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.fenvaro.videolibrary.ui.SearchHost
import com.fenvaro.videolibrary.ui.folder.FolderFragment
import com.fenvaro.videolibrary.ui.recent.RecentDetailActivity
import com.fenvaro.videolibrary.widget.view.TopBarView

import databinding.FragmentVideoToggleBinding

import dialog.DialogHelper
import dialog.OnDialogResultListener
import dialog.PermissionDialog

import function.FunctionLoader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import library.R

import permission.PermissionUtils

import player.VideoPlayerManager

import payload.PlaylistPayload

import store.VideoStoreViewModel

import utils.FunctionUtils
import utils.SelectedVideoUtils

import viewmodel.VideoLibraryViewModel

/**
 * 文件：VideoToggleFragment ─ 视频切换容器（含全部视频和文件夹）
 */
class VideoToggleFragment : Fragment(), SearchHost,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * getTag exposes the class simple name as a tag string. newInstance takes no arguments, so no
     * Bundle is attached.
     */
    companion object {
        private val TAG: String = VideoToggleFragment::class.java.simpleName
        fun getTag(): String {
            return TAG
        }

        fun newInstance(): VideoToggleFragment {
            return VideoToggleFragment()
        }
    }

    /**
     * Scoped to the activity and keyed by searchText. The key is read once, on first access in
     * observeViewModel, and later changes to searchText don't rebind it. NONE is enough because
     * access happens on the main thread.
     */
    private val videoStoreViewModel: VideoStoreViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(
            requireActivity(),
            VideoListViewModelFactory(requireActivity().application)
        ).get(searchText, VideoStoreViewModel::class.java)
    }

    /**
     * Scoped to the activity, so this host and both pages share one VideoLibraryViewModel for
     * layout mode, display option, sort and selection state.
     */
    private val viewModel: VideoLibraryViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(
            requireActivity(),
            VideoListViewModelFactory(requireActivity().application)
        ).get(VideoLibraryViewModel::class.java)
    }

    private lateinit var binding: FragmentVideoToggleBinding
    /**
     * Set to 0 or 1 by switchMode and to the loader's index by onFunctionSelected. Sort code also
     * tests for 3, and onItemClick tests for 2.
     */
    private var currentTab = 0
    /**
     * Assigned only in setupVideoList, so the recent list observer is attached after the adapter
     * exists.
     */
    private lateinit var videoAdapter: RecentVideoAdapter
    /**
     * Null until onViewCreated. Every page lookup uses a safe call so that earlier calls are
     * no-ops.
     */
    private var pagerAdapter: TogglePagerAdapter? = null
    private val sourceLiveData = MutableLiveData<Pair<String, Boolean>>()
    /**
     * switchMap re-emits each pair through the fresh LiveData built by createSortedSource.
     */
    private val switchedSource: LiveData<Pair<String, Boolean>> =
        sourceLiveData.switchMap { input -> createSortedSource(input) }
    /**
     * Captured when the fragment is constructed. When it is null, the banner, search and playback
     * paths that go through it are skipped.
     */
    private var adsHelper: VideoModuleCallback? = VideoLibrary.getInstance()?.getCallback()
    /**
     * Each pair is a sort column and an ascending flag. Both start as date_modified descending
     * until the view model observers overwrite them.
     */
    private var videoSort: Pair<String, Boolean> = Pair("date_modified", false)
    private var folderSort: Pair<String, Boolean> = Pair("date_modified", false)

    private var searchText: String = ""
    /**
     * Only the sort code reads this. A non-empty query on tab 1 makes the sort act as tab 0.
     */
    private var query: String = ""

    private val items: MutableList<Any> = ArrayList()

    /**
     * Layout and sort clear page selection first, so neither page stays in select mode while the
     * view or order changes under it.
     */
    private val topBarListener: TopBarView.TopBarListener = object : TopBarView.TopBarListener {
        override fun onBackClicked() {
            goBack()
        }

        override fun onSearchExit() {
            resetState()
        }

        override fun onEnterSearch() {
            openSearch()
        }

        override fun onSearchClicked() {
            openSearch()
        }

        override fun onFilterClicked() {
            handleMore()
        }

        override fun onSelectAllClicked() {
            selectAll()
        }

        override fun onFolderTabClicked() {
            switchMode(1)
        }

        override fun onLayoutClicked() {
            clearSelection()
            updateLayoutMode()
        }

        override fun onSortClicked() {
            clearSelection()
            showSortDialog()
        }

        override fun onVideoTabClicked() {
            switchMode(0)
        }

        override fun onCancelClicked() {
            resetState()
        }
    }

    /**
     * Both launchers are property initializers because registerForActivityResult must be called
     * before the fragment is created.
     */
    private val settingsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onSettingsResult(result)
        }

    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            onPermissionResult(result)
        }

    /**
     * Returns a LiveData that already holds input, so a switchMap observer receives the pair as
     * soon as it attaches.
     */
    private fun createSortedSource(input: Pair<String, Boolean>): LiveData<Pair<String, Boolean>> {
        val liveData = MutableLiveData<Pair<String, Boolean>>(input)
        liveData.value = input
        return liveData
    }

    /**
     * Both suspend wrappers are called only from IO coroutines in refreshIcons and
     * updateLayoutMode.
     */
    private suspend fun getDisplayOption(): Int {
        return viewModel.getDisplayOption()
    }

    private suspend fun getLayoutMode(): Int {
        return viewModel.getLayoutMode()
    }

    /**
     * Both pages are built once. createFragment and getFragmentAt return the same instances, so
     * the host can reach the live pages for selection calls. Page 0 is VideoLibraryFragment and
     * page 1 is FolderFragment.
     */
    inner class TogglePagerAdapter(fragmentActivity: FragmentActivity) :
        FragmentStateAdapter(fragmentActivity) {
        private val fragments: MutableList<Fragment> = ArrayList()

        init {
            fragments.clear()
            fragments.add(VideoLibraryFragment.newInstance())
            fragments.add(FolderFragment.newInstance())
        }

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Valid positions are 0 and 1. Any other index throws IndexOutOfBoundsException from the
         * list.
         */
        fun getFragmentAt(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemCount(): Int {
            return fragments.size
        }
    }

    /**
     * Notifies the helper first, if one exists, and then opens the system app-details page for
     * this package, for example a URI with the package scheme and this app's package name. The
     * outcome comes back through onSettingsResult.
     */
    private fun launchAppSettings() {
        val activity = getActivity()
        if (activity != null) {
            val application = activity.application
            if (application != null) {
                val helper = adsHelper
                if (helper != null) {
                    helper.onOpenSettings(application)
                }
            }
        }
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.setData(Uri.fromParts("package", requireContext().packageName, null))
        settingsLauncher.launch(intent)
    }

    /**
     * The per-permission map is ignored. The banner and the observer/loader setup are re-evaluated
     * from the current permission state, whatever was granted.
     */
    private fun onPermissionResult(map: Map<String, Boolean>) {
        updatePermissionBanner()
        checkStoragePermission()
    }

    /**
     * Only a cancelled result is acted on, and any other result code is ignored. If storage
     * permission is now held, setup reruns; otherwise the view model is told permission is
     * missing.
     */
    private fun onSettingsResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_CANCELED) {
            val activity = getActivity()
            if (activity != null) {
                if (PermissionUtils.hasStoragePermission(activity)) {
                    checkStoragePermission()
                } else {
                    viewModel.setHasPermission(false)
                }
            }
        }
    }

    /**
     * Attaches the view model observers and starts the function loader. Each call adds another set
     * of observers bound to viewLifecycleOwner.
     */
    private fun checkStoragePermission() {
        observeViewModel()
        FunctionUtils.createLoader(requireActivity(), object : FunctionLoader.Callback {
            // The index becomes currentTab. Index 0 shows page 0 and any other index shows page 1.
            // Icons, sort and the recent list are then rebuilt, with a new adapter on each call.
            override fun onFunctionSelected(index: Int, functionTitle: String) {
                clearSelection()
                currentTab = index
                if (currentTab == 0) {
                    binding.viewPager.setCurrentItem(0)
                } else {
                    binding.viewPager.setCurrentItem(1)
                }
                refreshIcons()
                restoreSortPreference()
                setupVideoList()
            }
        }).load()
    }

    /**
     * The banner is visible when hasMediaPermission returns true and hidden otherwise.
     */
    private fun updatePermissionBanner() {
        val allowed = hasMediaPermission()
        if (allowed) {
            binding.permissionLayout.setVisibility(View.VISIBLE)
        } else {
            binding.permissionLayout.setVisibility(View.GONE)
        }
    }

    private fun goBack() {
        requireActivity().onBackPressed()
    }

    private fun onRequestClicked(v: View?) {
        requestVideoPermission()
    }

    private fun resetSelection() {
    }

    /**
     * Builds the horizontal recent-videos strip. Items in it can't be selected, so a click always
     * plays or opens a video.
     */
    private fun setupVideoList() {
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.recentRecyclerView.setLayoutManager(layoutManager)
        videoAdapter = RecentVideoAdapter(requireActivity())
        videoAdapter.setSelectable(false)
        binding.recentRecyclerView.setAdapter(videoAdapter)
        videoAdapter.setOnItemClickListener(object : RecentVideoAdapter.OnItemClickListener {
            override fun onMoreClick() {
                clearSelection()
                RecentDetailActivity.start(requireContext())
            }

            // If a floating or audio player already holds a video with the same id, that video is
            // resumed instead of started again. An audio session resumes through a broadcast, and
            // other sessions resume through playCurrent. If it is already playing, the click does
            // nothing.
            override fun onItemClick(video: Video, position: Int) {
                clearSelection()
                val playerManager = VideoPlayerManager.getInstance(requireContext().applicationContext)
                if (playerManager.isFloatingMode() || playerManager.isAudioPlaying()) {
                    val playingVideo = playerManager.currentVideo
                    if (playingVideo != null && playingVideo.id == video.id) {
                        if (!playerManager.isPlaying) {
                            if (playerManager.isAudioPlaying()) {
                                requireContext().sendBroadcast(
                                    Intent("com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION_START_OR_RESUME")
                                )
                            } else {
                                playerManager.playCurrent()
                            }
                        }
                        return
                    }
                }
                val helper = adsHelper
                if (helper != null) {
                    // On tab 2, audio playback is stopped, and the broadcast tells the player to
                    // leave audio mode before the new video starts.
                    if (currentTab == 2) {
                        playerManager.setAudioPlaying(false)
                        requireActivity().sendBroadcast(
                            Intent("com.fenvaro.video.videoplayercore.MSG_EXIT_AUDIO_PLAY")
                        )
                    }

                    // Records the play time as now, then passes the whole current list and the
                    // clicked position to the helper, so playback starts at that item within the
                    // list.
                    playerManager.updatePlayTime(video, System.currentTimeMillis())
                    helper.onVideoClick(requireContext(), video)
                    helper.playVideo(
                        requireContext(),
                        PlaylistPayload.Builder().setVideos(videoAdapter.currentList)
                            .setPosition(position).build()
                    )
                }
            }

            // Always delegates to page 0, whichever tab is shown. Nothing happens if the adapter
            // is null or page 0 isn't a VideoLibraryFragment.
            override fun onItemMenuClick(view: View, video: Video, position: Int) {
                (pagerAdapter?.getFragmentAt(0) as? VideoLibraryFragment)?.showVideoActions(video)
            }
        })
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed.
        val videoLiveData = viewModel.getRecentVideos()
        videoLiveData.observe(viewLifecycleOwner) { list ->
            processVideosList(list)
        }
        binding.clearRecentButton.setOnClickListener { view -> showConfirmDialog(view) }
    }

    /**
     * An empty list hides the title, the clear button and the strip together. For example, six
     * videos leave the first five unmarked and mark the sixth, while four videos are all unmarked.
     */
    private fun processVideosList(list: List<Video>) {
        binding.recentTitle.setVisibility(if (list.size > 0) View.VISIBLE else View.GONE)
        binding.clearRecentButton.setVisibility(if (list.size > 0) View.VISIBLE else View.GONE)
        binding.recentRecyclerView.setVisibility(if (list.size > 0) View.VISIBLE else View.GONE)
        // Only the last of five or more recent videos is marked as the last item
        if (list.size >= 5) {
            for (video in list.dropLast(1)) {
                video.isLastItem = false
            }
            list.lastOrNull()?.isLastItem = true
        } else {
            for (video in list) {
                video.isLastItem = false
            }
        }

        for (video in list) {
            println("last_item:" + video.isLastItem)
        }
        videoAdapter.submitList(list)
    }

    /**
     * Clears page selection and then asks for confirmation. OK clears all recent records through
     * the view model, and Cancel only dismisses.
     */
    private fun showConfirmDialog(v: View?) {
        clearSelection()
        AlertDialog.Builder(requireContext()).setMessage(R.string.video_library_confirm_delete_all_records)
            .setPositiveButton(android.R.string.ok) { dialog, which ->
                onConfirmDialogOk(dialog, which)
            }.setNegativeButton(android.R.string.cancel) { dialog, which ->
                onConfirmDialogCancel(dialog, which)
            }.create().show()
    }

    private fun onConfirmDialogOk(dialog: DialogInterface, which: Int) {
        viewModel.clearRecentVideos()
        dialog.dismiss()
    }

    private fun onConfirmDialogCancel(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * True only when the user granted access to selected media alone.
     */
    fun hasMediaPermission(): Boolean {
        // Returns false when detached from a context. On API 33 or higher, a full image or video
        // grant returns false. On API 34, only the user-selected grant returns true. Any other
        // case, including every level below 33, ends in false.
        val context = getContext()
        if (context != null) {
            val sdkInt = Build.VERSION.SDK_INT
            if (sdkInt >= Build.VERSION_CODES.TIRAMISU && (ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_VIDEO") == PackageManager.PERMISSION_GRANTED)
            ) {
                return false
            }
            if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") == PackageManager.PERMISSION_GRANTED
            ) {
                return true
            }
            ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE")
        }
        return false
    }

    /**
     * Clears selection on both pages, not just the visible one. Before the adapter exists, both
     * lookups are null and nothing happens.
     */
    fun clearSelection() {
        val videoPage = pagerAdapter?.getFragmentAt(0)
        if (videoPage is VideoLibraryFragment) {
            videoPage.clearSelection()
        }

        val folderPage = pagerAdapter?.getFragmentAt(1)
        if (folderPage is FolderFragment) {
            folderPage.clearSelection()
        }
    }

    fun handleMore() {
    }

    /**
     * Search opens only from the helper's interstitial callback. With no helper, nothing opens.
     */
    fun openSearch() {
        val helper = adsHelper
        if (helper != null) {
            helper.showInterstitialAd(requireActivity()) {
                ToggleSearchActivity.start(requireContext())
            }
        }
    }

    /**
     * currentTab chooses the expected page type, but the page comes from the pager's current item.
     * For example, currentTab 0 with the pager on item 1 fails the cast, and nothing is selected.
     */
    fun selectAll() {
        if (currentTab == 0) {
            val fragment =
                pagerAdapter?.getFragmentAt(binding.viewPager.getCurrentItem()) as? VideoLibraryFragment
            fragment?.selectAll()
        } else if (currentTab == 1) {
            val folderPage =
                pagerAdapter?.getFragmentAt(binding.viewPager.getCurrentItem()) as? FolderFragment
            folderPage?.selectAll()
        }
    }

    fun resetState() {
        resetSelection()
    }

    /**
     * Mirrors the sort type chosen in showSortDialog, so the icon reflects the same stored value
     * the dialog saves to. For example, tab 1 with an empty query asks getSort with (true, false),
     * and with a non-empty query asks with (false, false).
     */
    private fun restoreSortPreference() {
        var sortType = currentTab
        if (query.length > 0 && currentTab == 1) {
            sortType = 0
        }
        lifecycleScope.launch(Dispatchers.IO) {
            val sort = viewModel.getSort(sortType == 1, sortType == 3)
            withContext(Dispatchers.Main) {
                // Stored as "<sort>-<ascending>"
                val s = TextUtils.split(sort, "-")
                // For example, "size-true" applies size ascending. toBoolean gives true only for
                // "true" in any letter case. A value without exactly one dash falls back to
                // date_modified descending.
                if (s.size == 2) {
                    applySort(s[0], s[1].toBoolean())
                } else {
                    applySort("date_modified", false)
                }
            }
        }
    }

    /**
     * Layout mode 0 shows the list icon and 1 the grid icon. Display option 0 passes true to the
     * tab backgrounds and 1 passes false. Any other value leaves that icon or background
     * unchanged.
     */
    private fun refreshIcons() {
        lifecycleScope.launch(Dispatchers.IO) {
            val layoutMode = getLayoutMode()
            val displayOption = getDisplayOption()
            withContext(Dispatchers.Main) {
                if (layoutMode == 0) {
                    binding.topBar.setLayoutImageDrawable(
                        ContextCompat.getDrawable(requireContext(), R.drawable.ic_layout_list)
                    )
                } else if (layoutMode == 1) {
                    binding.topBar.setLayoutImageDrawable(
                        ContextCompat.getDrawable(requireContext(), R.drawable.ic_layout_grid)
                    )
                }
                if (displayOption == 0) {
                    binding.topBar.updateTabBackgrounds(true)
                } else if (displayOption == 1) {
                    binding.topBar.updateTabBackgrounds(false)
                }
            }
        }
    }

    private fun refreshData() {
        viewModel.refresh()
    }

    /**
     * folder_name and display_name share the name icons. An unrecognised column leaves the current
     * icon in place.
     */
    private fun applySort(sort: String, asc: Boolean) {
        when (sort) {
            "duration" -> binding.topBar.setSortImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    if (asc) R.drawable.ic_sort_duration_asc else R.drawable.ic_sort_duration_desc
                )
            )

            "date_modified" -> binding.topBar.setSortImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    if (asc) R.drawable.ic_sort_date_asc else R.drawable.ic_sort_date_desc
                )
            )

            "size" -> binding.topBar.setSortImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    if (asc) R.drawable.ic_sort_size_asc else R.drawable.ic_sort_size_desc
                )
            )

            "video_count" -> binding.topBar.setSortImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    if (asc) R.drawable.ic_sort_count_asc else R.drawable.ic_sort_count_desc
                )
            )

            "folder_name", "display_name" -> binding.topBar.setSortImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    if (asc) R.drawable.ic_sort_name_asc else R.drawable.ic_sort_name_desc
                )
            )
        }
    }

    /**
     * Toggles between 0 and 1, marking a reload before the new mode is stored. The icon then shows
     * the new mode: going from 0 to 1 shows the grid icon. Any other stored value changes nothing.
     */
    private fun updateLayoutMode() {
        lifecycleScope.launch(Dispatchers.IO) {
            val layoutMode = getLayoutMode()
            if (layoutMode == 0) {
                viewModel.setNeedReload(true)
                viewModel.setLayoutMode(1)
                withContext(Dispatchers.Main) {
                    binding.topBar.setLayoutImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_layout_grid
                        )
                    )
                }
            } else if (layoutMode == 1) {
                viewModel.setNeedReload(true)
                viewModel.setLayoutMode(0)
                withContext(Dispatchers.Main) {
                    binding.topBar.setLayoutImageDrawable(
                        ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_layout_list
                        )
                    )
                }
            }
        }
    }

    fun observeViewModel() {
        videoStoreViewModel.getChangeEvent().observe(viewLifecycleOwner) { }

        val sortLoadedLiveData = viewModel.getSortLoaded()
        // Sort observers are attached only once the sort-loaded event fires. Until then videoSort
        // and folderSort keep their date_modified descending defaults.
        sortLoadedLiveData.observe(viewLifecycleOwner) {
            viewModel.getVideoSort().observe(viewLifecycleOwner) { sort ->
                videoSort = sort
            }
            viewModel.getFolderSort().observe(viewLifecycleOwner) { sort ->
                folderSort = sort
            }
        }

        // The first element of the pair turns select mode on or off, and the second is passed to
        // the top bar title while select mode is on.
        val selectionLiveData = viewModel.getSelectionState()
        selectionLiveData.observe(viewLifecycleOwner) { selection ->
            if (selection.first) {
                binding.topBar.setSelectMode()
                binding.topBar.setTitle(selection.second)
            } else {
                binding.topBar.setHiddenMode()
            }
        }
    }

    /**
     * The tab is written to the field and to the view model before the pager moves and the sort
     * reloads, so restoreSortPreference reads the new tab. invalidateOptionsMenu then rebuilds the
     * menu for it.
     */
    private fun switchMode(type: Int) {
        clearSelection()
        resetState()
        currentTab = type
        viewModel.setCurrentTab(currentTab)
        binding.viewPager.setCurrentItem(type)
        restoreSortPreference()
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * There are three paths. If the video permission is already granted, setup runs. If no
     * rationale is due, which is the case both before the first request and after a permanent
     * denial, the custom dialog offers the request or the settings page. Otherwise the system
     * request launches directly.
     */
    fun requestVideoPermission() {
        val activity = getActivity()
        if (activity != null) {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_VIDEO") == PackageManager.PERMISSION_GRANTED) {
                checkStoragePermission()
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_MEDIA_VIDEO")) {
                val dialog = PermissionDialog(activity)
                dialog.setListener(object : PermissionDialog.Listener {
                    override fun onAllowClick() {
                        permissionLauncher.launch(PermissionUtils.getStoragePermissions())
                    }

                    override fun onCancelClick() {
                    }

                    override fun onSettingsClick() {
                        launchAppSettings()
                    }
                })
                dialog.show()
            } else {
                permissionLauncher.launch(PermissionUtils.getStoragePermissions())
            }
        }
    }

    /**
     * The selection is copied into a new list, so the handler works on a snapshot rather than the
     * view model's collection.
     */
    fun handleSelectedVideos() {
        if (viewModel.getSelectedVideos().isNotEmpty()) {
            val data: MutableList<Video> = ArrayList()
            data.addAll(viewModel.getSelectedVideos())
            SelectedVideoUtils.handle(requireContext(), data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(true)
        binding = FragmentVideoToggleBinding.inflate(inflater, container, false)
        return binding.getRoot()
    }

    /**
     * Swiping is disabled so that only the top bar changes pages. An offscreen limit of 2 keeps
     * both pages alive for the selection calls. Pull-to-refresh starts disabled until a page
     * enables it through setRefreshEnabled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        checkStoragePermission()
        pagerAdapter = TogglePagerAdapter(requireActivity())
        binding.viewPager.setAdapter(pagerAdapter)
        binding.viewPager.setUserInputEnabled(false)
        binding.viewPager.setOffscreenPageLimit(2)
        binding.topBar.setListener(topBarListener)
        binding.swipeRefreshLayout.setColorSchemeColors(
            ResourcesCompat.getColor(
                requireContext().getResources(),
                R.color.refresh_color, null
            )
        )

        binding.swipeRefreshLayout.setOnRefreshListener(this)
        binding.swipeRefreshLayout.setEnabled(false)

        viewModel.setNeedReload(true)
        val activity = getActivity()
        if (activity != null) {
            val helper = adsHelper
            if (helper != null) {
                helper.showBanner(activity, binding.layoutAds)
            }
        }
        // A null outline provider removes the app bar's elevation shadow.
        binding.appBarLayout.setOutlineProvider(null)
        binding.appBarLayout.setClipToOutline(false)

        binding.grantPermissionButton.setOnClickListener { v -> onRequestClicked(v) }
    }

    /**
     * Re-reads icons, sort, data and the permission banner every time the fragment returns to the
     * foreground, so changes made on other screens are picked up.
     */
    override fun onResume() {
        super.onResume()
        refreshIcons()
        restoreSortPreference()
        refreshData()
        updatePermissionBanner()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Detaches the top bar listener, so top bar events after the view is gone don't reach this
     * fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding.topBar.clearListener()
    }

    /**
     * Both the home button and menu_back navigate back, and menu_search takes the same path as the
     * top bar search.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val menuId = item.getItemId()
        if (menuId == android.R.id.home || menuId == R.id.menu_back) {
            goBack()
            return true
        }
        if (menuId == R.id.menu_search) {
            openSearch()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Lets a page turn pull-to-refresh on or off, in addition to whatever the SearchHost default
     * does.
     */
    override fun setRefreshEnabled(isEnabled: Boolean) {
        super.setRefreshEnabled(isEnabled)
        binding.swipeRefreshLayout.setEnabled(isEnabled)
    }

    override fun onRefresh() {
    }

    /**
     * Tab 0 shows videoSort and every other tab shows folderSort. Choosing a result marks the
     * lists for reload, stores the sort for this tab and updates the icon.
     */
    private fun showSortDialog() {
        // Uses the same sort type derivation as restoreSortPreference, so the dialog edits the
        // stored value that the icon shows.
        var sortType = currentTab
        if (query.length > 0 && currentTab == 1) {
            sortType = 0
        }
        DialogHelper.showSortDialog(
            parentFragmentManager, sortType,
            (if (sortType == 0) videoSort else folderSort).first,
            (if (sortType == 0) videoSort else folderSort).second,
            object : OnDialogResultListener<Pair<String, Boolean>> {
                // The flags passed to saveSort match the ones getSort reads, so the next
                // restoreSortPreference finds this choice.
                override fun onResult(result: Pair<String, Boolean>) {
                    viewModel.setNeedReload(true)
                    viewModel.saveSort(
                        result.first,
                        result.second,
                        sortType == 1,
                        sortType == 3
                    )
                    applySort(result.first, result.second)
                }
            })
    }
}
