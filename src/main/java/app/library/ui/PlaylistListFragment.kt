/*
 * Shows the user's playlists in a RecyclerView, with three count labels and fixed shortcut cards
 * above the list, and opens detail pages and management dialogs from them. loadPlaylists and
 * loadCounts read repositories on a background dispatcher and push results to the adapter or
 * labels on the main thread. A broadcast receiver, registered once the view exists and
 * unregistered in onDestroy, decides which of the two reloads to run. Clicks from the cards and
 * from ItemAdapter.Listener go to openDetail, which waits for AdManager before stacking
 * LibraryDetailFragment and hiding this fragment's content and the host's play bar.
 */
package app.library.ui

import model.Playlist
import app.player.ads.AdManager
import app.library.detail.LibraryDetailFragment
import app.callback.PlaylistHost
import app.feed.ItemAdapter
import app.ui.binding.SongListItemBinding
import data.OperatingData
import app.music.LayoutHelper
import app.music.NetworkUtil
import app.music.PlaylistActions
import app.music.PlaylistRepository
import app.music.MusicRepository
import app.music.ViewAnimator
import app.dialog.PlaylistMoreDialog
import logging.AppLog
import app.player.MusicApplication
import app.res.AnimIds
import app.res.StringIds
import app.res.ViewIds
import com.fenvaro.musiclib.view.dialog.MusicConfirmDialog
import com.fenvaro.musiclib.view.dialog.MusicOperatingDialog

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the click listener for its own card views and as the adapter's row listener, so every
 * user action arrives through onClick or an ItemAdapter.Listener callback.
 */
class PlaylistListFragment : Fragment(), View.OnClickListener, ItemAdapter.Listener {

    /**
     * Assigned in onCreateView, so nothing may read it before the view is inflated.
     */
    private lateinit var binding: SongListItemBinding
    private var musicApp: MusicApplication? = null
    private var host: PlaylistHost? = null
    /**
     * Only the starting list handed to ItemAdapter; later loads replace the rows through
     * adapter.setItems.
     */
    private val items = ArrayList<Playlist>()
    private var adapter: ItemAdapter? = null
    private var paramOne: String? = null
    private var paramTwo: String? = null

    @SuppressLint("WrongConstant")
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            AppLog.debug("intent?.action=" + intent?.action)
            // These action strings come from the same PlaylistActions calls as the filter in
            // registerPlaylistReceiver, so the two sets must stay in step.
            val createdAction = PlaylistActions.of(MusicApplication.getInstance()).playlistCreatedAction()
            val updatedAction = PlaylistActions.of(MusicApplication.getInstance()).playlistUpdatedAction()
            val countsAction = PlaylistActions.of(MusicApplication.getInstance()).countsChangedAction()
            val songsAction = PlaylistActions.of(MusicApplication.getInstance()).songsChangedAction()
            val playlistDeleteAction = PlaylistActions.of(MusicApplication.getInstance()).playlistDeletedAction()
            // Creating, updating or deleting a playlist rebuilds the whole list, while count and
            // song changes only refresh the three labels; a null or unmatched action does nothing.
            when (intent?.action) {
                createdAction -> {
                    // 歌单创建成功，监听到广播后更新歌单列表
                    loadPlaylists()
                }
                updatedAction -> {
                    loadPlaylists()

                }
                countsAction -> {
                    loadCounts()
                }
                songsAction -> {
                    loadCounts()
                }
                playlistDeleteAction -> {
                    loadPlaylists()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initMusicApp()
        arguments?.let {
            paramOne = it.getString("param1")
            paramTwo = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SongListItemBinding.inflate(inflater, container, false)
        // Inflate the layout for this fragment
        return binding.root
    }

    /**
     * The order matters: setupListeners creates the adapter before initPlaylists starts a load.
     * loadPlaylists calls adapter?.setItems, so a load that finished before the adapter existed
     * would be silently dropped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerPlaylistReceiver()
        setupListeners()
        initPlaylists()
        LayoutHelper.setup(activity, binding.selectionLayout)
    }

    /**
     * unregisterReceiver throws IllegalArgumentException if the receiver was never registered, for
     * example when the view was never created, so the exception is caught and only printed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            activity?.unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Counts are refreshed each time the fragment resumes, so they catch changes made while
     * another screen was in front.
     */
    override fun onResume() {
        super.onResume()
        loadCounts()
    }

    private fun initMusicApp() {
        musicApp = MusicApplication.getInstance()
    }

    private fun initPlaylists() {
        loadPlaylists()
    }

    /**
     * All work waits for AdManager's onComplete. The tag is built from type, for example type 7
     * gives "HomeDetailFragmentDialog7". A second request with the same type while that fragment
     * is still in the manager does nothing, but different types can stack.
     */
    private fun openDetail(activity: FragmentActivity, name: String, id: Long, type: Int) {
        AdManager.finishWithCallback(activity, object : AdManager.AdCallback {
            override fun onComplete() {
                val tag = "HomeDetailFragmentDialog$type"
                val transaction = activity.supportFragmentManager.beginTransaction()
                if (activity.supportFragmentManager.findFragmentByTag(tag) == null) {
                    val fragment = LibraryDetailFragment()
                    val bundle = Bundle()
                    bundle.putString("homePlaylistName", name)
                    bundle.putInt("homePlaylistType", type)
                    bundle.putLong("homePlaylistId", id)
                    fragment.arguments = bundle
                    // Reverses the hiding done after commit, showing the content again and
                    // restoring the play bar.
                    fragment.setOnStopListener(object : LibraryDetailFragment.OnStopListener {
                        override fun onStop() {
                            ViewAnimator.animateVisibility(binding.clMyContent, true)
                            host?.setPlayBarVisible(true, 2)
                        }
                    })
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    transaction.setCustomAnimations(
                        AnimIds.enterAnim, AnimIds.exitAnim,
                        AnimIds.enterAnim, AnimIds.exitAnim
                    )
                    // The detail fragment is added on top rather than replacing this one, so this
                    // fragment's view stays underneath; that is why clMyContent is hidden
                    // explicitly. The back stack entry lets Back pop it.
                    transaction.add(ViewIds.contentContainer, fragment, tag)
                    transaction.addToBackStack(tag)
                    // commit can throw IllegalStateException once the activity state is saved.
                    // Catching it also skips the two hide calls, so content and play bar stay
                    // visible when nothing was added.
                    try {
                        transaction.commit()
                        ViewAnimator.animateVisibility(binding.clMyContent, false)
                        host?.setPlayBarVisible(false, 2)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        })

    }

    override fun onClick(v: View?) {
        if (v == null) return
        val activity = activity ?: return
        when (v.id) {
            ViewIds.favoritesCard -> {
                val favoritePlaylist = PlaylistRepository.getFavoritePlaylist(activity)
                // Only the favorites card looks up a real id. The recent and most-played cards
                // pass -1 and rely on type alone.
                openDetail(activity, activity.resources.getString(StringIds.favoritesTitle), favoritePlaylist.id, 7)
            }
            ViewIds.recentCard -> {
                openDetail(activity, activity.resources.getString(StringIds.historyTitle), -1, 0)
            }
            ViewIds.mostPlayedCard -> {
                openDetail(activity, activity.resources.getString(StringIds.topSongsTitle), -1, 11)
            }
            ViewIds.createPlaylistButton -> {
                onFooterClick()
            }
            // The synthetic "recently added" and "most played" rows are dropped by comparing names
            // with their localized titles, so any real playlist with one of those names is dropped
            // too.
            ViewIds.operatingButton -> {
                AdManager.finishWithCallback(activity, object : AdManager.AdCallback {
                    override fun onComplete() {
                        val playlistAdapter = adapter ?: return
                        val playlists = playlistAdapter.getItemList()
                        // 创建一个新的列表，筛选出不符合条件的元素
                        val filteredList = mutableListOf<Playlist>()
                        for (p in playlists) {
                            if (p.name != activity.getString(StringIds.recentlyAddedTitle) && p.name != activity.getString(StringIds.mostPlayedTitle)) {
                                filteredList.add(p)
                            }
                        }
                        if (filteredList.size > 0) {
                            // The tag lookup keeps repeated taps from stacking a second operating
                            // dialog.
                            if (childFragmentManager.findFragmentByTag("OperatingFragmentDialog") == null) {
                                val dialog = MusicOperatingDialog()
                                val transaction = childFragmentManager.beginTransaction()
                                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                val data = OperatingData()
                                data.setItems(filteredList)
                                dialog.setMusicList(data, "playlist", true)
                                dialog.setDismissListener(object : MusicOperatingDialog.DismissListener {
                                    override fun onDismiss() {
                                        // Rebuilds the list after the dialog closes, since it may
                                        // have renamed, reordered or removed playlists.
                                        loadPlaylists()
                                    }
                                })
                                dialog.show(transaction, "OperatingFragmentDialog")
                            }
                        } else {
                            Toast.makeText(activity, activity.getString(StringIds.noPlaylistMessage), Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }
    }

    /**
     * Each of these views sends its clicks to onClick, where its id picks a branch; an id that
     * matches no branch does nothing.
     */
    private fun setupListeners() {
        binding.artworkLayout.setOnClickListener(this)
        binding.dividerLayout.setOnClickListener(this)
        binding.infoLayout.setOnClickListener(this)
        binding.menuImage.setOnClickListener(this)
        binding.playingImage.setOnClickListener(this)
        binding.songRecyclerView.layoutManager = LinearLayoutManager(activity)
        adapter = ItemAdapter(activity, items)
        binding.songRecyclerView.adapter = adapter
        adapter?.setListener(this)
    }

    override fun onFooterClick() {
        val activity = activity
        // Showing a dialog on a finishing or destroyed activity fails, so the check runs first and
        // show is still wrapped in try/catch.
        if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
            val musicDialog = MusicConfirmDialog(activity)
            musicDialog.setCallback { s -> onDialogResult(s) }
            try {
                musicDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Rebuilds the list from the repository instead of inserting musicText locally, so the new
     * playlist appears as stored.
     */
    private fun onDialogResult(musicText: String) {
        loadPlaylists()
    }

    /**
     * Rows 0 and 1 are the two synthetic entries that loadPlaylists puts at the front, so they get
     * types 10 and 11, and every real playlist gets 9. Because the most-played card also uses 11,
     * that row and the card share one tag and cannot both be open at once.
     */
    override fun onItemClick(position: Int, playlistName: String, playlistId: Long) {
        val activity = activity ?: return
        when (position) {
            0 -> {
                openDetail(activity, playlistName, playlistId, 10)
            }
            1 -> {
                //播放排行
                openDetail(activity, playlistName, playlistId, 11)
            }
            else -> {
                openDetail(activity, playlistName, playlistId, 9)
            }
        }
    }

    override fun onItemMenuClick(position: Int) {
        val activity = activity ?: return
        val playlistAdapter = adapter ?: return
        val playlists = playlistAdapter.getItemList()
        // Guards against an empty or unloaded list. A position past the end is not checked here.
        if (position < 0 || playlists == null || playlists.size <= 0) {
            return
        }
        // Only one more-options dialog can be open at a time. A second tap while one is showing is
        // ignored.
        val fragmentByTag = activity.supportFragmentManager.findFragmentByTag("AbstractPlaylistMoreDialog") as PlaylistMoreDialog?
        if (fragmentByTag != null) {
            return
        }
        val playlistMoreDialog = PlaylistMoreDialog()
        playlistMoreDialog.setPlaylist(playlists[position])
        // Uses the same position mapping as onItemClick: the two synthetic rows get their own
        // keys, and all real playlists share one.
        playlistMoreDialog.setPageKey(
            when (position) {
                0 -> "playlist_recently_added_music"
                1 -> "playlist_most_played_music"
                else -> "playlist_music"
            }
        )
        playlistMoreDialog.setListener(object : PlaylistMoreDialog.Listener {
            override fun onChanged() {
                loadPlaylists()
            }

            override fun onNameChanged(name: String) {
            }
        })
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        val bundle = Bundle()
        // The name and song count are copied from the row at the moment of the tap. They are not
        // refreshed if the list reloads while the dialog is open.
        bundle.putString("playlistName", playlists[position].name)
        bundle.putInt("playlistCount", playlists[position].songCount)
        playlistMoreDialog.arguments = bundle
        if (!activity.isFinishing && !activity.isDestroyed) {
            try {
                playlistMoreDialog.show(transaction, "AbstractPlaylistMoreDialog")
            } catch (e: Exception) {
                AppLog.error(e)
            }
        }
    }

    override fun onItemLongClick(position: Int) {
        val activity = activity ?: return
        val playlistAdapter = adapter ?: return
        val playlists = playlistAdapter.getItemList()
        // 创建一个新的列表，筛选出不符合条件的元素
        val filteredList = mutableListOf<Playlist>()

        for (p in playlists) {
            if (p.name != activity.getString(StringIds.recentlyAddedTitle) && p.name != activity.getString(StringIds.mostPlayedTitle)) {
                filteredList.add(p)
            }
        }

        if (filteredList.size > 0) {
            val dialog = MusicOperatingDialog()
            val transaction = childFragmentManager.beginTransaction()
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            val data = OperatingData()
            data.setItems(filteredList)
            dialog.setMusicList(data, "playlist", true)
            dialog.setDismissListener(object : MusicOperatingDialog.DismissListener {
                override fun onDismiss() {
                    loadPlaylists()
                }
            })
            // The index is shifted past the two synthetic rows, so position 4 becomes
            // clickPosition 2. Long-pressing a synthetic row opens the dialog without that index.
            if(position > 1) {
                val bundle = Bundle()
                bundle.putBoolean("deleteOperating", false)
                bundle.putInt("clickPosition", position - 2)
                dialog.arguments = bundle
            }
            dialog.show(transaction, "OperatingFragmentDialog")
        } else {
            Toast.makeText(activity, activity.getString(StringIds.noPlaylistMessage), Toast.LENGTH_SHORT).show()
        }
    }

    private fun registerPlaylistReceiver() {
        val filter = IntentFilter()
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).playlistCreatedAction())
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).playlistUpdatedAction())
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).countsChangedAction())
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).playlistDeletedAction())
        filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).songsChangedAction())
        // From API 33, receivers registered at runtime must declare whether they are exported;
        // this one passes RECEIVER_EXPORTED. Older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            activity?.registerReceiver(receiver, filter)
        }
    }

    /**
     * Runs on the Default dispatcher and returns with no update when NetworkUtil reports no
     * connection, so the list keeps its previous contents.
     */
    private fun loadPlaylists() {
        CoroutineScope(Dispatchers.Default).launch {
            val activity = activity ?: return@launch
            if (!NetworkUtil.isConnected(activity)) {
                return@launch
            }
            val copy = PlaylistRepository.getPlaylists(activity) as MutableList<Playlist>
            // Removes only the first entry named exactly "Favorites", then stops, because removing
            // an item shifts the indices.
            for (i in 0 until copy.size) {
                //不显示Favorites，因为收藏置顶会在上面显示
                if ("Favorites" == copy[i].name) {
                    copy.removeAt(i)
                    break
                }
            }
            // Add dummy playlists
            val recentPlaylist = Playlist()
            recentPlaylist.name = activity.getString(StringIds.recentlyAddedTitle)
            recentPlaylist.songCount = PlaylistRepository.getRecentPlaylists(activity).size
            // The two synthetic rows are inserted at indices 0 and 1. For example, a repository
            // result of [A, Favorites, B] becomes [recently added, most played, A, B]. The
            // most-played count is the size of the whole song library.
            copy.add(0, recentPlaylist)
            val mostPlayedPlaylist = Playlist()
            mostPlayedPlaylist.name = activity.getString(StringIds.mostPlayedTitle)
            mostPlayedPlaylist.songCount = MusicRepository.getAllSongs(activity).size
            copy.add(1, mostPlayedPlaylist)
            // The adapter drives views, so the new list is handed over on the main thread.
            withContext(Dispatchers.Main) {
                adapter?.setItems(copy)
            }
        }
    }

    private fun loadCounts() {
        // The context is captured before the coroutine starts, so the background reads do not
        // depend on the fragment staying attached.
        val ctx = context ?: return
        CoroutineScope(Dispatchers.Default).launch {
            val favoriteSongs = ArrayList<Any?>()
            // With no connection the favorites label shows 0, but the playlist and song counts are
            // still read. The playlist count comes straight from the repository, so it includes
            // any "Favorites" entry that the list hides.
            if (NetworkUtil.isConnected(ctx)) {
                val songs = MusicRepository.getFavoriteSongs(ctx)
                favoriteSongs.addAll(songs)
            }
            val playlistCount = PlaylistRepository.getPlaylists(ctx).size
            val songCount = MusicRepository.getAllSongs(ctx).size

            withContext(Dispatchers.Main) {
                // Skips the label update when the activity is finishing or gone.
                if (activity?.isFinishing == false && activity?.isDestroyed == false) {
                    binding.dateText?.text = favoriteSongs.size.toString()
                    binding.titleText?.text = playlistCount.toString()
                    binding.albumText?.text = songCount.toString()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // host is set only when the activity implements PlaylistHost. Otherwise every
        // host?.setPlayBarVisible call is skipped.
        if (context is PlaylistHost) {
            host = context
        }
    }
}
