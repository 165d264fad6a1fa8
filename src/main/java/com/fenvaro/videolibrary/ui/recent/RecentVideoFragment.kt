/*
 * Shows a list of videos in a RecyclerView, fed by two view models scoped to the host activity,
 * with ad items mixed in when showAd is set. newInstance packs key, function, showAd and the
 * playlist into arguments, and onCreate reads them back. onViewCreated builds the adapter before
 * initViewModels, because every observer submits lists to that adapter. A non-empty key with
 * function 4 loads up to 50 recent videos; an empty key shows the store's video list. A click
 * either resumes the video already in the player or passes the ad-free list and a mapped position
 * to the module callback for playback.
 */
package com.fenvaro.videolibrary.ui.recent

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionInflater
import adapter.RecentVideoAdapter
import app.entity.PlayList
import app.entity.Video
import app.videos.VideoListViewModelFactory
import com.fenvaro.videolibrary.ui.toggle.ToggleSearchActivity
import library.VideoLibrary
import payload.PlaylistPayload
import permissions.PermissionResults
import videomodule.VideoModuleCallback
import com.fenvaro.videolibrary.widget.view.TopBarView
import ads.AdListHelper
import animator.VideoItemAnimator
import databinding.FragmentRecentVideoBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.videos.VideoListViewModel
import player.VideoPlayerManager
import res.R
import store.VideoStoreViewModel
import transition.FadeTransition

class RecentVideoFragment : Fragment() {

    /**
     * Looked up with key as its name in the activity scope, so fragments built with the same key
     * share one instance and different keys get separate ones.
     */
    private lateinit var videoStoreViewModel: VideoStoreViewModel
    private lateinit var videoLibraryViewModel: VideoListViewModel
    private lateinit var videoAdapter: RecentVideoAdapter
    private lateinit var binding: FragmentRecentVideoBinding
    private var encryptedVideo: Video? = null
    private var renameVideo: Video? = null
    private var dialog: AlertDialog? = null
    private var topBarView: TopBarView? = null

    /**
     * Read once when the fragment is constructed; if the library or its callback is null, clicks
     * and search do nothing past the player check.
     */
    private var adHelper: VideoModuleCallback? = VideoLibrary.getInstance()?.getCallback()

    /**
     * These lists and the rename and encrypt fields below are written to saved state only when
     * set; an absent key in the bundle therefore means empty or null.
     */
    private val deleteList = ArrayList<Video>()
    private val encryptedList = ArrayList<Video>()
    private val decryptList = ArrayList<Video>()
    private var renameTitle = ""

    private var key = ""
    private var function = 0
    private var pendingFirstLoad = true
    private var playlistVideos: MutableList<Parcelable> = ArrayList()
    private var playlist: PlayList? = null
    private var showAd = true
    /**
     * Starts as an ArrayList, which the cast in onSaveInstanceState depends on.
     */
    private var fileBeans: List<Video> = ArrayList()

    private val itemCallback = object : RecentVideoAdapter.OnItemClickListener {

        override fun onItemClick(video: Video, position: Int) {
            val context = requireContext()
            val player = VideoPlayerManager.getInstance(context.applicationContext)
            // The current item is checked only in floating or audio mode; in any other mode every
            // click goes on to start playback through the callback.
            if (player.isFloatingMode() || player.isAudioPlaying()) {
                val currentMediaItem = player.currentVideo
                // The clicked video is already loaded: only resume it if paused
                if (currentMediaItem != null && currentMediaItem.id == video.id) {
                    if (!player.isPlaying) {
                        if (player.isAudioPlaying()) {
                            // Audio playback is resumed through this broadcast action rather than
                            // by calling playCurrent directly.
                            val intent = Intent("com.fenvaro.video.videoplayercore.CLICK_NOTIFICATION_START_OR_RESUME")
                            context.sendBroadcast(intent)
                        } else {
                            player.playCurrent()
                        }
                    }
                    // Returning here keeps a click on the loaded video from handing it to
                    // playVideo and restarting it.
                    return
                }
            }

            adHelper?.let { helper ->
                player.updatePlayTime(video, System.currentTimeMillis())
                helper.onVideoClick(context, video)
                // With ads shown, the adapter list holds ad items that must be skipped
                val videos = if (showAd) AdListHelper.removeAds(videoAdapter.currentList) else videoAdapter.currentList
                // The list and the position are converted the same way, so the index still points
                // at the clicked video once ad items are removed.
                val index = if (showAd) AdListHelper.toVideoPosition(position) else position
                helper.playVideo(context, PlaylistPayload.Builder().setVideos(videos).setPosition(index).build())
            }
        }

        override fun onItemMenuClick(view: View, video: Video, position: Int) {
            // A menu click only records the selection in the shared store view model; any reaction
            // comes from whoever observes it.
            videoStoreViewModel.setSelectedVideo(video)
        }

    }

    private fun getViewMode(): Int {
        return videoAdapter.getViewMode()
    }

    /**
     * Must run before initViewModels, whose observers call videoAdapter.submitList on this
     * lateinit adapter.
     */
    private fun setupRecyclerView() {
        val recyclerView = binding.recyclerView
        recyclerView.setHasFixedSize(true)
        recyclerView.itemAnimator =
            VideoItemAnimator(OvershootInterpolator(1.0f))
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        videoAdapter = RecentVideoAdapter(requireActivity())
        recyclerView.adapter = videoAdapter
        videoAdapter.setOnItemClickListener(itemCallback)
    }

    /**
     * With a key set, back goes through the activity's normal back handling; with an empty key,
     * the whole activity finishes.
     */
    private fun handleBack() {
        if (!TextUtils.isEmpty(key)) {
            requireActivity().onBackPressed()
        } else {
            requireActivity().finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transitionInflater = TransitionInflater.from(requireContext())
        enterTransition = transitionInflater.inflateTransition(R.transition.fragment_enter)
        exitTransition = transitionInflater.inflateTransition(R.transition.fragment_exit)
        reenterTransition = FadeTransition()
        // The string keys here must match those written in newInstance; missing values fall back
        // to "", 0, an empty list, true and null.
        arguments?.let {
            key = it.getString("key", "")
            function = it.getInt("function", 0)
            val list: ArrayList<Parcelable> =
                it.getParcelableArrayList("playlist_list_key") ?: ArrayList()
            playlistVideos.clear()
            playlistVideos.addAll(list)
            showAd = it.getBoolean("show_ad", true)
            playlist = it.getParcelable("playlist")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentRecentVideoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        initViewModels()
        // Looked up in the host activity's layout, not the fragment's, so it is null if the
        // activity has no such view.
        topBarView = requireActivity().findViewById(R.id.top_bar_view)
    }

    /**
     * refresh calls this again; the providers return the same instances, but each call registers
     * another set of observers.
     */
    private fun initViewModels() {
        videoStoreViewModel = ViewModelProvider(
            requireActivity(),
            VideoListViewModelFactory(requireActivity().application)
        )[key, VideoStoreViewModel::class.java]
        videoLibraryViewModel = ViewModelProvider(
            requireActivity(),
            VideoListViewModelFactory(requireActivity().application)
        )[VideoListViewModel::class.java]
        // isLoading is set before observing so the view model's state starts as loading.
        videoLibraryViewModel.isLoading = true
        // This observer and those below all submit to the same adapter, so whichever LiveData
        // emits last decides what is shown.
        videoLibraryViewModel.videoListData.observe(viewLifecycleOwner) {
            videoAdapter.submitList(it)
        }

        if (!TextUtils.isEmpty(key)) {
            // Only function 4 is handled when a key is set; any other value leaves just the
            // videoListData observer active.
            when (function) {
                4 -> {
                    // loadRecentVideos is started with a limit of 50 before the result LiveData is
                    // observed; each emission toggles the empty layout and submits the list.
                    CoroutineScope(Dispatchers.Main).launch {
                        videoStoreViewModel.loadRecentVideos(50)
                        videoStoreViewModel.getRecentVideos().observe(viewLifecycleOwner) {
                            binding.layoutEmpty.root.visibility =
                                if (it.isEmpty()) View.VISIBLE else View.GONE
                            videoAdapter.submitList(if (showAd) AdListHelper.insertAds(it) else it) {}
                        }
                    }
                }
            }
        } else {
            videoStoreViewModel.videos.observe(viewLifecycleOwner) {
                // Function 3 and every other value take the same steps: show the empty layout for
                // an empty list, and add ads only when showAd is true.
                when (function) {
                    3 -> {
                        binding.layoutEmpty.root.visibility =
                            if (it.isEmpty()) View.VISIBLE else View.GONE
                        videoAdapter.submitList(if (showAd) AdListHelper.insertAds(it) else it) {}
                    }
                    else -> {
                        binding.layoutEmpty.root.visibility =
                            if (it.isEmpty()) View.VISIBLE else View.GONE
                        videoAdapter.submitList(if (showAd) AdListHelper.insertAds(it) else it) {}
                    }
                }
            }
        }

        videoLibraryViewModel.viewTypeFlow.observe(viewLifecycleOwner) {
            // The layout manager is replaced and the adapter mode updated only when the emitted
            // mode differs from the adapter's current one.
            if (it == null || it != getViewMode()) {
                binding.recyclerView.layoutManager =
                    LinearLayoutManager(
                        requireContext(),
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                videoAdapter.setViewMode(it!!)
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home, R.id.menu_back_toolbar -> {
                handleBack()
                true
            }
            R.id.menu_search_toolbar -> {
                showSearch()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the dialog from outliving the fragment; nulling it drops the
        // reference.
        dialog?.dismiss()
        dialog = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is also passed to PermissionResults along with this fragment, which handles
        // the request code.
        PermissionResults.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (deleteList.isNotEmpty())
            outState.putParcelableArrayList("delete_list", deleteList)
        if (encryptedList.isNotEmpty())
            outState.putParcelableArrayList("encrypted_list", encryptedList)
        if (decryptList.isNotEmpty())
            outState.putParcelableArrayList("decrypt_list", decryptList)
        if (!TextUtils.isEmpty(renameTitle))
            outState.putString("rename_title", renameTitle)
        if (renameVideo != null)
            outState.putParcelable("rename_video", renameVideo)
        if (encryptedVideo != null)
            outState.putParcelable("encrypted_video", encryptedVideo)
        // fileBeans is always saved, even when empty, unlike the conditional entries above.
        outState.putParcelableArrayList(
            "mFileBeans",
            fileBeans as ArrayList<out Parcelable>
        )
    }

    fun showSearch() {
        // The search screen opens only from the interstitial's completion callback, and never when
        // adHelper is null.
        adHelper?.let { helper ->
            helper.showInterstitialAd(requireActivity()) {
                ToggleSearchActivity.start(requireContext())
            }
        }
    }

    fun reloadVideos() {
        // Delegates to the keyed store view model, so every fragment sharing this key sees the
        // reloaded data.
        videoStoreViewModel.reload()
    }

    fun refresh() {
        // Runs the whole view model setup again without clearing the observers registered earlier.
        initViewModels()
    }

    companion object {
        private val TAG = RecentVideoFragment::class.java.simpleName

        /**
         * Every parameter has a default, so newInstance() alone yields an empty key, function 0,
         * no selected ids, ads shown and no playlist.
         */
        fun newInstance(
            key: String = "",
            function: Int = 0,
            selectVideoIds: ArrayList<Parcelable> = ArrayList(),
            showAd: Boolean = true,
            playlist: PlayList? = null
        ): RecentVideoFragment {
            return RecentVideoFragment().apply {
                arguments = Bundle().apply {
                    putString("key", key)
                    putInt("function", function)
                    // selectVideoIds is stored under this key and read into playlistVideos in
                    // onCreate.
                    putParcelableArrayList(
                        "playlist_list_key",
                        selectVideoIds
                    )
                    putBoolean("show_ad", showAd)
                    putParcelable("playlist", playlist)
                }
            }
        }
    }
}
