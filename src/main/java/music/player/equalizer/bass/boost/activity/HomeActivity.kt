/*
 * Hosts the library fragment and the mini player, and ties the screen to playback. onCreate starts
 * MusicService, creates a MediaConnector with this activity as both callbacks, and asks for audio
 * access; a grant broadcasts the queue's init action. The connector connects in onStart and
 * disconnects in onStop, so the mini player and marquee follow the session only while the screen
 * is visible. Intents reaching onCreate or onNewIntent may carry an audio file, forwarded as a
 * custom action, and a panel name from PlaybackHelper's show methods.
 */
package music.player.equalizer.bass.boost.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import app.music.IntentHelper
import app.music.IntentMusicLoader
import app.music.MusicRepository
import app.library.ui.MainLibraryFragment
import app.callback.PlaylistHost
import app.library.ui.BottomPlayListFragment
import app.library.ui.PlaylistDialogFragment
import app.music.PlaylistActions
import app.music.ViewAnimator
import app.player.MusicApplication
import app.player.ads.AdManager
import app.timer.AttributeUtil
import app.ui.binding.MainScreenBinding
import com.fenvaro.marquee.view.MarqueeView
import com.fenvaro.musiclib.service.MusicService
import config.BannerConfig
import crash.CrashHandler
import kotlinx.coroutines.launch
import media.MediaConnector
import media.PlaybackHelper
import res.R

/**
 * The main screen: the player's drawer (car mode, video library, edge light, rating, sleep
 * timer), the edge-light marquee and the fragment container. It starts the music service, asks
 * for access to the music, and hands an audio file opened with the app to the service.
 */
class HomeActivity : AppCompatActivity(), MediaConnector.PlaybackCallback, MediaConnector.MetadataCallback, PlaylistHost {
    lateinit var binding: MainScreenBinding
    val marqueeView: MarqueeView
        get() = binding.marqueeView
    /**
     * Created in onCreate before playIntent, which sends through it; onStart and onStop rely on it
     * existing.
     */
    private lateinit var connector: MediaConnector

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.menuIcon.setOnClickListener { binding.drawerLayout.openDrawer(GravityCompat.START) }
        binding.navigationView.setNavigationItemSelectedListener { item ->
            binding.drawerLayout.closeDrawers()
            onDrawerItem(item.itemId)
            true
        }
        binding.miniPlayerLayout.setOnClickListener { openPlayer() }
        startService(Intent(this, MusicService::class.java))
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the existing fragment and adding again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(binding.frameContainer.id, MainLibraryFragment(), "MainLibrary").commit()
        }
        connector = MediaConnector(this, this, this)
        // If access is already granted, the init broadcast goes out at once; otherwise
        // onRequestPermissionsResult sends it after the grant.
        if (hasAudioPermission()) onAudioAllowed() else requestPermissions(arrayOf(audioPermission()), REQUEST_AUDIO)
        // Runs before connect(), so an opened file's action is queued in the connector and sent on
        // connection.
        playIntent(intent)
        showPanel(intent)
        // These four run in order inside one coroutine on the activity's lifecycle scope, which is
        // cancelled when the activity is destroyed.
        lifecycleScope.launch {
            setupBanner()
            loadMediaList()
            hidePlaySlide()
            loadConfig()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        playIntent(intent)
        showPanel(intent)
    }

    override fun onStart() {
        super.onStart()
        // Pairs with disconnect in onStop, so the controller exists only while the screen is
        // visible.
        connector.connect()
    }

    override fun onStop() {
        super.onStop()
        connector.disconnect()
    }

    private fun onDrawerItem(id: Int) {
        when (id) {
            // These items run through AdManager.finishWithCallback with a listener bound to this
            // activity instead of starting their screen directly.
            R.id.navMarqueeSettings -> AdManager.finishWithCallback(this, MarqueeSettingsListener(this))
            R.id.navRateApp -> AdManager.finishWithCallback(this, RateAppListener(this))
            R.id.navVideoLibrary -> AdManager.finishWithCallback(this, OpenContentListener(this))
            R.id.navCarMode -> AdManager.finishWithCallback(this, OpenCarListener(this))
            R.id.navSettings -> startActivity(Intent(this, SettingActivity::class.java))
            R.id.navSleepTimer -> {
                val app = MusicApplication.getInstance()
                // Without a running service the timer picker is not shown; the toast reuses the
                // audio permission message.
                if (MusicService.getInstance() == null) {
                    Toast.makeText(this, R.string.permission_audio_needed, Toast.LENGTH_SHORT).show()
                } else {
                    AttributeUtil.showSleepTimerPicker(this, app.getThemeColor(this), app.normalColor, app.iconRes, app.accentColor, SleepTimerListener())
                }
            }
        }
    }

    /** An audio file handed in with "open with" plays at once. */
    private fun playIntent(intent: Intent?) {
        // Nothing is sent when fromIntent yields no bundle.
        val bundle = IntentMusicLoader.Companion.fromIntent(intent) ?: return
        connector.sendCustomAction("bundle_intent_music_action", bundle)
    }

    /** Another screen (lock screen, car mode) asked for the play queue or the song's actions. */
    private fun showPanel(intent: Intent?) {
        // A null intent or missing extra matches no branch and does nothing; "queue" and "more"
        // both open the same dialog.
        when (intent?.getStringExtra(PlaybackHelper.EXTRA_SHOW)) {
            "queue", "more" -> PlaylistDialogFragment().show(supportFragmentManager, "BottomPlayDialog")
            "player" -> openPlayer()
        }
    }

    /** The now-playing pages over the whole screen, on the playing song. */
    fun openPlayer() {
        // A second call while the player fragment is present does nothing, so repeated taps cannot
        // stack players.
        if (supportFragmentManager.findFragmentByTag(PLAYER_TAG) != null) return
        val player = BottomPlayListFragment()
        // The fragment is added over android.R.id.content so it covers the whole window, and on
        // the back stack so Back removes it.
        supportFragmentManager.beginTransaction().add(android.R.id.content, player, PLAYER_TAG).addToBackStack(PLAYER_TAG).commit()
        // The transaction runs immediately, so the fragment is attached before startAnimation is
        // called on it.
        supportFragmentManager.executePendingTransactions()
        player.startAnimation()
    }

    override fun updateCover(bitmap: Bitmap?) {
        binding.progressAnimation.setImageBitmap(bitmap)
    }

    override fun setBarVisible(visible: Boolean, duration: Long) {
        binding.miniPlayerLayout.visibility = if (visible) android.view.View.VISIBLE else android.view.View.INVISIBLE
    }

    override fun notifyPlayStarted() {}

    /**
     * From Android 13 (TIRAMISU), audio access is the READ_MEDIA_AUDIO permission; earlier
     * versions need READ_EXTERNAL_STORAGE.
     */
    private fun audioPermission() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO else Manifest.permission.READ_EXTERNAL_STORAGE

    private fun hasAudioPermission() = checkSelfPermission(audioPermission()) == PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results of other requests are ignored. An empty grantResults, as when the request is
        // cancelled, counts as a denial through firstOrNull.
        if (requestCode != REQUEST_AUDIO) return
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) onAudioAllowed()
        else Toast.makeText(this, R.string.permission_audio_needed, Toast.LENGTH_LONG).show()
    }

    /** With access to the music the service loads its queue. */
    private fun onAudioAllowed() {
        sendBroadcast(IntentHelper.newActionIntent(this, PlaylistActions.of(this).initAction))
    }

    /** A library page that covers the library hides the mini player until it closes. */
    override fun setPlayBarVisible(visible: Boolean, duration: Int) {
        ViewAnimator.animateVisibility(binding.miniPlayerLayout, visible)
    }

    fun setMarqueeEnabled(enabled: Boolean) {
        CrashHandler.show(this, binding.marqueeView, enabled)
    }

    /** Reloads the songs from MediaStore into the application's library, off the main thread. */
    fun reloadLibrary() {
        if (!hasAudioPermission()) return
        // A plain thread outside lifecycleScope, so the reload is not cancelled when the activity
        // is destroyed; the broadcast is still sent through this activity.
        Thread({
            val app = MusicApplication.getInstance()
            app.musicQueue.refreshMusicList(MusicRepository.getPlayQueueAll(app))
            // The library-changed broadcast goes out only after refreshMusicList returns, so
            // receivers see the new list.
            sendBroadcast(IntentHelper.newActionIntent(app, PlaylistActions.of(app).libraryChangedAction))
        }, "reloadLibrary").start()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the marquee settings request re-prepares the marquee and
        // applies the stored enabled flag.
        if (requestCode == REQUEST_MARQUEE && resultCode == RESULT_OK) {
            CrashHandler.prepare(this, binding.marqueeView)
            CrashHandler.show(this, binding.marqueeView, BannerConfig.isEnabled(this))
        }
    }

    override fun onControllerConnected(controller: MediaControllerCompat) {}
    override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
        // The marquee follows playback: only STATE_PLAYING counts as playing, so buffering or
        // paused states pass false.
        CrashHandler.updateMarquee(this, binding.marqueeView, state.state == PlaybackStateCompat.STATE_PLAYING)
    }
    override fun onSessionDestroyed() {}
    override fun onSessionReset() {}
    /** The mini player shows the playing song. */
    override fun onMetadataChanged(metadata: MediaMetadataCompat) {
        // A missing title or artist key gives null, which shows as empty text.
        binding.titleLabel.text = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
        binding.artistLabel.text = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
    }
    override fun onCoverChanged(metadata: MediaMetadataCompat) {}

    internal companion object {
        private const val REQUEST_AUDIO = 1
        /**
         * Not private, so other code in the module can start the marquee settings with this code;
         * onActivityResult reacts only to it.
         */
        const val REQUEST_MARQUEE = 12
        /**
         * Used both to find an open player and as its back stack name.
         */
        private const val PLAYER_TAG = "BottomPlayListFragment"
    }
}
