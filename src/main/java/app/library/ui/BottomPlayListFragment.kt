/*
 * Shows the playback queue as a vertically paged RecyclerView and keeps it in step with the
 * player. The list is rebuilt from the application's bottom list whenever app broadcasts report
 * queue, mode or song changes, while MediaConnector callbacks pass on the playing state and the
 * media controller. A swipe to another page calls playNext or playPrevious. While playback runs, a
 * main-thread runnable pushes progress to the adapter every 100 ms. Call order matters: onAttach
 * registers the result launchers, onCreate registers the receiver, onViewCreated builds the
 * connector and adapter, onStart and onStop connect and disconnect, and onDestroy unregisters.
 */
package app.library.ui

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import app.R
import pager.PlayerPagerAdapter
import app.callback.PlaylistHost
import app.dialog.PermissionDialog
import logging.AppLog
import lyric.LyricLoader
import model.Song
import app.music.AdManager
import app.music.AudioPermission
import app.music.IntentHelper
import app.music.PermissionHelper
import app.music.PlaylistActions
import app.music.BottomPlayerBinder
import media.MediaConnector
import media.PlaybackHelper
import app.player.MusicApplication
import app.ui.binding.RecyclerFrameBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import music.player.equalizer.bass.boost.play.MyLayoutManager
import pager.OnViewPagerListener

class BottomPlayListFragment : Fragment(), MediaConnector.PlaybackCallback, MediaConnector.MetadataCallback, PlayerPagerAdapter.PlayerCallback {

	/**
	 * Inflated in onCreateView; every use of binding needs the view to exist already.
	 */
	private lateinit var binding: RecyclerFrameBinding
	private var player: MusicApplication? = null
	private var mediaConnector: MediaConnector? = null
	private var adapter: PlayerPagerAdapter? = null
	private var layoutManager: MyLayoutManager? = null
	/**
	 * Id of the song whose lyrics were loaded last. refreshSongInfo reloads lyrics only when the
	 * current id differs from it or force is set.
	 */
	private var lastSongId: Long = 0

	/**
	 * Counts cancellations of the limited permission dialog. Once it reaches 2,
	 * showPermissionDialog(true) no longer shows the dialog.
	 */
	private var retryCount = 0
	private var listener: PlaylistHost? = null
	/**
	 * Set just before the permission request is launched from the dialog. onPermissionResult
	 * ignores any result while it is false and clears it on use.
	 */
	private var awaitingPermission = false
	private var permissionLauncher: ActivityResultLauncher<String>? = null
	private var settingsLauncher: ActivityResultLauncher<Intent>? = null
	/**
	 * The adapter is built with this same list, so populateList refills it in place instead of
	 * replacing it.
	 */
	private val items: MutableList<Song> = arrayListOf()
	private val handler = Handler(Looper.getMainLooper())

	/**
	 * Reads duration and position on a background dispatcher, then hands them to the adapter on
	 * the main thread. It re-posts itself after 100 ms only while playing, so the loop stops on
	 * pause until refreshSongInfo posts it again. Removing callbacks first keeps at most one copy
	 * pending.
	 */
	private val positionUpdater = object : Runnable {
		override fun run() {
			val context = activity ?: return
			CoroutineScope(Dispatchers.Default).launch {
				val total = PlaybackHelper.instance.getDuration(context)
				val current = PlaybackHelper.instance.getPosition(context)
				withContext(Dispatchers.Main) {
					adapter?.updateProgress(current, total)
				}
			}
			if (PlaybackHelper.instance.isPlaying(context)) {
				handler.removeCallbacks(this)
				handler.postDelayed(this, 100)
			}
		}
	}

	/**
	 * A meta change marked with bundle_from_favorite=true is ignored. Any other meta change,
	 * including one without extras, rebuilds the list and, if playing, refreshes song info without
	 * forcing. positionChangedAction is received but does nothing.
	 */
	private val playbackReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent?) {
			AppLog.info("action=${intent?.action}")
			val action = intent?.action
			val application = MusicApplication.getInstance()

			when (action) {
				PlaylistActions.of(application).metaChangedAction -> {
					intent?.extras?.let { extras -> if (!extras.getBoolean("bundle_from_favorite", false)) {
						updateMessage()
						if (PlaybackHelper.instance.isPlaying(activity)) {
							refreshSongInfo(false)
						}
					}
					} ?: run {
						updateMessage()
						if (PlaybackHelper.instance.isPlaying(activity)) {
							refreshSongInfo(false)
						}
					}
				}

				// Play state, queue, repeat, shuffle and sort changes all rebuild the list from
				// the player's bottom list.
				PlaylistActions.of(application).playStateChangedAction -> populateList()
				PlaylistActions.of(application).queueChangedAction -> {
					populateList()
				}

				PlaylistActions.of(application).repeatModeChangedAction -> populateList()
				// The adapter's lyrics are cleared after the list has been repopulated.
				PlaylistActions.of(application).lyricsResetAction -> {
					populateList()
					adapter?.clearLyrics()
				}

				PlaylistActions.of(application).shuffleModeChangedAction -> populateList()
				PlaylistActions.of(application).listSortedAction -> populateList()
				PlaylistActions.of(application).positionChangedAction -> {
				}

				PlaylistActions.of(application).songRefreshAction -> {
					// force=true reloads lyrics even when the song id has not changed.
					refreshSongInfo(true)
				}

				PlaylistActions.of(application).favoriteChangedAction -> adapter?.refreshFavorite()
				PlaylistActions.of(application).lyricsChangedAction -> adapter?.setLyrics(null)
			}
		}
	}

	/**
	 * Layout manager and adapter are created only while attached to an activity. Otherwise the
	 * RecyclerView gets null for both.
	 */
	private fun setupRecyclerView() {
		activity?.let {
			val layout = MyLayoutManager(it, RecyclerView.VERTICAL, false)
			layoutManager = layout
			adapter = PlayerPagerAdapter(it, it, items)
		}
		adapter?.setCallback(this)
		binding.recyclerView.layoutManager = layoutManager
		binding.recyclerView.adapter = adapter
		// The adapter position is updated before the playback call, so the adapter already points
		// at the new page when the song change arrives.
		layoutManager?.setPageListener(object : OnViewPagerListener {
			override fun onPageSelected(position: Int, fromUser: Boolean, forward: Boolean) {
				adapter?.position = position
				// A swipe on to the next page plays the next song, a swipe back the previous one.
				if (forward) {
					PlaybackHelper.instance.playNext(activity)
				} else {
					PlaybackHelper.instance.playPrevious(activity)
				}
			}

			override fun onChildPageChanged(forward: Boolean, position: Int) {}
		})
	}

	/**
	 * Only answers a request launched from the dialog. On denial the visualizer is set up
	 * disabled, and PermissionHelper is given the rationale flag to decide the follow-up.
	 */
	private fun onPermissionResult(granted: Boolean) {
		if (!awaitingPermission) return
		awaitingPermission = false
		AppLog.debug("result=$granted")
		if (granted) {
			adapter?.setupVisualizer(true, currentAudioSessionId())
		} else {
			adapter?.setupVisualizer(false, currentAudioSessionId())
			activity?.let {
				val rationale = ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.RECORD_AUDIO)
				PermissionHelper.handleDenied(it, rationale)
			}
		}
	}

	/**
	 * The settings screen returns no grant result, so the result code is ignored and the
	 * permission is checked again directly.
	 */
	private fun onSettingsResult(context: Context, result: ActivityResult) {
		if (AudioPermission.hasPermission(context)) {
			adapter?.setupVisualizer(true, currentAudioSessionId())
		}
	}

	/**
	 * In play mode 4 the index is looked up in items by BottomPlayerBinder. Otherwise it is -1 for
	 * an empty list, the app's currentIndex when below the size, and 0 when not. Example:
	 * currentIndex 7 with 5 items gives 0.
	 */
	private fun getCurrentIndex(): Int {
		if (MusicApplication.getInstance().playMode == 4) {
			return BottomPlayerBinder.findCurrentIndex(items)
		}
		if (items.isEmpty()) {
			return -1
		}
		return if (MusicApplication.getInstance().currentIndex < items.size) {
			MusicApplication.getInstance().currentIndex
		} else {
			0
		}
	}

	/**
	 * Returns without changes when there is no current song. When bottomLists exists but is empty,
	 * both playlist and bottomLists are refilled from listSource.list, provided playlist and
	 * listSource are non-null. populateList then runs.
	 */
	private fun updateMessage() {
		AppLog.info("updateMessage")
		if (player == null) {
			player = MusicApplication.getInstance()
		}
		val player = player ?: return
		if (player.currentSong == null) return
		if (player.bottomLists != null && player.bottomLists.size == 0) {
			player.takeIf { it.playlist != null && it.listSource != null }?.let {
				it.playlist.clear()
				it.playlist.addAll(it.listSource.list)
				it.bottomLists.clear()
				it.bottomLists.addAll(it.listSource.list)
			}
		}
		populateList()
	}

	/**
	 * Index 0 is mapped to items.size before it is applied to the adapter, the layout manager and
	 * the scroll. Example: 5 items, index 0 gives target 5, while index 3 stays 3. A negative
	 * index still hands the adapter the (empty) list and clears the host's cover.
	 */
	private fun populateList() {
		AppLog.info("addDataToList")
		val bottomLists = player?.bottomLists ?: return
		items.clear()
		items.addAll(bottomLists)
		val index = getCurrentIndex()
		if (index >= 0) {
			val targetIndex = if (index != 0) index else items.size
			adapter?.position = targetIndex
			layoutManager?.setCurrentPosition(targetIndex)
			adapter?.setBottomList(items)
			binding.recyclerView.scrollToPosition(targetIndex)
		} else {
			AppLog.debug("没数据")
			adapter?.setBottomList(items)
			listener?.updateCover(null)
		}
	}

	/**
	 * The activity state is checked both before building and before showing the dialog. On
	 * confirm, when PermissionHelper.isGranted is true the system request is launched, otherwise
	 * the app details settings open. Cancelling counts toward retryCount only for limited dialogs.
	 */
	private fun showPermissionDialog(isLimit: Boolean) {
		if (isLimit && retryCount >= 2) {
			return
		}
		val activity = activity ?: return
		if (activity.isDestroyed || activity.isFinishing) {
			return
		}
		val dialog = PermissionDialog(activity, R.drawable.ic_record_permission, getString(R.string.record_permission_message))
		dialog.setCallback(object : PermissionDialog.Callback {
			override fun onConfirm() {
				if (PermissionHelper.isGranted(activity)) {
					awaitingPermission = true
					permissionLauncher?.launch(Manifest.permission.RECORD_AUDIO)
				} else {
					openAppDetailsSettings(activity)
				}
				dialog.cancel()
			}

			override fun onCancel() {
				if (isLimit) {
					retryCount++
				}
				dialog.cancel()
			}
		})
		if (activity.isFinishing || activity.isDestroyed) {
			return
		}
		dialog.show()
	}

	/**
	 * 0 when the fragment is not attached to an activity.
	 */
	private fun currentAudioSessionId(): Int {
		return activity?.let { PlaybackHelper.instance.getAudioSessionId(it) } ?: 0
	}


	/**
	 * settingsLauncher is assigned in onAttach, so the forced non-null holds once attached. The
	 * intent targets this app's own package details page.
	 */
	private fun openAppDetailsSettings(context: Activity?) {
		AdManager.destroyAd(context)
		context?.let {
			val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
			intent.data = Uri.fromParts("package", it.packageName, null)
			settingsLauncher!!.launch(intent)
		}
	}

	private fun initListeners() {}

	override val audioSessionId: Int
		get() = currentAudioSessionId()

	/**
	 * Only gaining focus refreshes the current page; losing it does nothing.
	 */
	fun onFocusChanged(hasFocus: Boolean) {
		if (hasFocus) {
			adapter?.let {
				AppLog.debug("refreshAdapter")
				it.refreshCurrent()
			}
		}
	}

	/**
	 * Immersive mode hides the host's bars, animating over animDuring.
	 */
	override fun setPlayingWithDelay(isImmersive: Boolean, animDuring: Long) {
		listener?.setBarVisible(!isImmersive, animDuring)
	}

	/**
	 * Full-lyric mode turns off page scrolling and hides the bars at once, with a duration of 0.
	 */
	override fun onQueueVisibleChanged(isFullLyric: Boolean) {
		layoutManager?.setScrollEnabled(!isFullLyric)
		listener?.setBarVisible(!isFullLyric, 0)
	}

	/**
	 * State -1 steps back, 1 steps forward, and any other value smooth-scrolls to the current
	 * position. Stepping back from 0 wraps to the last item: it jumps to the second-to-last, then
	 * smooth-scrolls one step. Example: 4 items at position 0 jump to 2, then animate to 3.
	 */
	fun scrollByState(state: Int) {
		if (items.isEmpty()) {
			return
		}
		val adapter = adapter ?: return
		var position = adapter.position
		if (state == -1) {
			position--
			if (position < 0) {
				val target = items.size - 1
				if (items.size >= 2) {
					binding.recyclerView.scrollToPosition(items.size - 2)
					binding.recyclerView.smoothScrollToPosition(target)
				} else {
					binding.recyclerView.smoothScrollToPosition(target)
				}
				return
			}
		} else if (state == 1) {
			position++
		}
		binding.recyclerView.smoothScrollToPosition(position)
	}

	/**
	 * The dialog is offered only while the record-audio permission is missing.
	 */
	override fun onPlayingChanged(isLimit: Boolean) {
		if (!AudioPermission.hasPermission(context)) {
			showPermissionDialog(isLimit)
		}
	}

	/**
	 * The float offset is truncated toward zero before scrolling.
	 */
	fun scrollByOffset(dY: Float) {
		binding.recyclerView.scrollBy(0, dY.toInt())
	}

	/**
	 * 刷新底部播放歌曲信息
	 */
	fun refreshSongInfo(force: Boolean) {
		// Each call restarts the progress loop, even when the song is unchanged.
		handler.removeCallbacks(positionUpdater)
		handler.post(positionUpdater)
		val song = player?.currentSong ?: return
		val id = song.id
		if (id != lastSongId || force) {
			lastSongId = id
			val lyrics = LyricLoader.loadAll()
			adapter?.setLyrics(lyrics)
			if (lyrics != null) {
				// Re-posting after loading lyrics lets the loop run again on the lyrics just set;
				// removal keeps a single pending copy.
				handler.removeCallbacks(positionUpdater)
				handler.post(positionUpdater)
			}
		}
	}

	/**
	 * When paused, seekAction is broadcast so listeners update without waiting for playback. Any
	 * exception from the seek is logged and swallowed.
	 */
	override fun onSeekTo(time: Long) {
		activity?.let {
			try {
				PlaybackHelper.instance.seekTo(it, time)
				if (!PlaybackHelper.instance.isPlaying(it)) {
					it.sendBroadcast(IntentHelper.newActionIntent(it, PlaylistActions.of(MusicApplication.getInstance()).seekAction))
				}
			} catch (e: Exception) {
				AppLog.error(e)
			}
		}
	}

	override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
		val playing = PlaybackHelper.instance.isStatePlaying(state)
		adapter?.setPlaying(playing)
	}

	override fun onMetadataChanged(metadata: MediaMetadataCompat) {
	}

	/**
	 * Rebuilds the list, hands the controller to the adapter and refreshes song info. The
	 * visualizer is set up only while the fragment is visible, enabled according to the current
	 * permission.
	 */
	override fun onControllerConnected(mediaController: MediaControllerCompat) {
		updateMessage()
		adapter?.setMediaController(mediaController)
		refreshSongInfo(false)
		if (isVisible) {
			adapter?.setupVisualizer(AudioPermission.hasPermission(context), currentAudioSessionId())
		}
	}

	override fun onSessionDestroyed() {}

	override fun onSessionReset() {}

	override fun onCoverChanged(bitmap: Bitmap?) {
		listener?.updateCover(bitmap)
	}

	/**
	 * The host is used only if it implements PlaylistHost. registerForActivityResult must be
	 * called before the fragment is created, which is why both launchers are registered here.
	 */
	override fun onAttach(context: Context) {
		super.onAttach(context)
		if (context is PlaylistHost) {
			listener = context
		}
		permissionLauncher = registerForActivityResult(
			ActivityResultContracts.RequestPermission()
		) { granted -> onPermissionResult(granted) }
		settingsLauncher = registerForActivityResult(
			ActivityResultContracts.StartActivityForResult()
		) { result -> onSettingsResult(context, result) }
	}

	/**
	 * The receiver is registered on the activity for eleven actions. From Android 13 on, the
	 * exported flag has to be given explicitly.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		player = MusicApplication.getInstance()
		val filter = IntentFilter()
		filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).metaChangedAction)
		filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).playStateChangedAction)
		filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).queueChangedAction)
		filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).repeatModeChangedAction)
		filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).lyricsResetAction)
		filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).shuffleModeChangedAction)
		filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).listSortedAction)
		filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).positionChangedAction)
		filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).songRefreshAction)
		filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).favoriteChangedAction)
		filter.addAction(PlaylistActions.of(MusicApplication.getInstance()).lyricsChangedAction)

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity?.registerReceiver(playbackReceiver, filter, Context.RECEIVER_EXPORTED)
		} else {
			activity?.registerReceiver(playbackReceiver, filter)
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		binding = RecyclerFrameBinding.inflate(inflater, container, false)
		return binding.root
	}

	/**
	 * unregisterReceiver throws if the receiver was never registered, for example when no activity
	 * was attached in onCreate, so the error is caught here.
	 */
	override fun onDestroy() {
		super.onDestroy()
		try {
			activity?.unregisterReceiver(playbackReceiver)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		adapter?.releaseVisualizer()

	}

	/**
	 * mediaConnector stays null until onViewCreated, and the safe call skips it before then.
	 */
	override fun onStart() {
		super.onStart()
		mediaConnector?.connect()
	}


	override fun onStop() {
		super.onStop()
		mediaConnector?.disconnect()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		context?.let {
			// The connector exists only from view creation on. Before that, connect and disconnect do
			// nothing.
			mediaConnector = MediaConnector(it, this, this)
		}
		setupRecyclerView()
		initListeners()
	}

	override fun onCoverChanged(metadata: MediaMetadataCompat) {
	}

	/**
	 * Showing the dialog can throw IllegalStateException, for example after the activity state is
	 * saved. It is caught and printed.
	 */
	fun onPanelShown() {
		activity?.let {
			try {
				val dialogFragment: DialogFragment = PlaylistDialogFragment()
				val transaction = it.supportFragmentManager.beginTransaction()
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				dialogFragment.show(transaction, "BottomPlayDialog")
			} catch (e: IllegalStateException) {
				e.printStackTrace()
			}
		}
	}

	override fun onPlayStarted() {
		listener?.notifyPlayStarted()
	}

	fun hideQueue() {
		adapter?.setQueueVisible(false)
	}

	override fun onPlayClicked() {}

	fun onPanelHidden() {}

	/**
	 * Pauses the visualizer animation in the adapter.
	 */
	fun stopAnimation() {
		adapter?.setVisualizerActive(false)
	}

	/**
	 * Resumes the visualizer animation in the adapter.
	 */
	fun startAnimation() {
		adapter?.setVisualizerActive(true)
	}

	/**
	 * Returns false when no adapter exists yet.
	 */
	fun isQueueVisible(): Boolean {
		adapter?.let {
			return it.isQueueVisible
		}
		return false
	}

	/**
	 * Returns false when no adapter exists yet.
	 */
	fun isPlaying(): Boolean {
		adapter?.let {
			return it.isPlaying
		}
		return false
	}
}
