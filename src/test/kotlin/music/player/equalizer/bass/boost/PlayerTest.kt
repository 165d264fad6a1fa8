/*
 * Runs the player end to end under Robolectric on three generated songs. Before each test, media()
 * writes silent WAV files of 30, 20 and 10 seconds titled Alpha, Bravo and Charlie and hands their
 * folder to PlayerRun.setUp. Each test then starts either the home screen (PlayerRun.start) or
 * only the music service (PlayerRun.service). Player commands mostly travel as broadcasts through
 * send. Simulated time passes only when the main looper is idled, so each step is followed by idle
 * or by PlayerRun.waitUntil before it is checked. State is shared through PlayerRun.app (queue,
 * current index, play mode, shuffled order) and the MusicService singleton, which the getters
 * below read afresh.
 */
package music.player.equalizer.bass.boost

import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import app.image.MusicProvider
import app.music.IntentHelper
import app.music.PlaylistActions
import app.music.PlaylistRepository
import app.player.ViewIds as LockViewIds
import com.fenvaro.marquee.ui.MarqueeSettings3Activity
import com.fenvaro.musiclib.activity.LockScreenActivity
import com.fenvaro.musiclib.service.MusicService
import model.Song
import music.player.equalizer.bass.boost.activity.HomeActivity
import music.player.equalizer.bass.boost.activity.MyCarActivity
import music.player.equalizer.bass.boost.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import prefs.PreferenceStore
import res.R
import sleeptimer.SleepTimerPrefs
import stubs.media.MediaRun
import java.io.File
import java.time.Duration

/** The program from its launcher, the music service, the lock screen. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * The rule gives each test an empty folder of its own and deletes it afterwards, so the three
     * songs are written anew every time.
     */
    @get:Rule val folder = TemporaryFolder()
    private val app get() = PlayerRun.app

    @Before
    fun media() {
        // Lengths are in milliseconds: Alpha, the first song of the queue, lasts 30 s, which
        // leaves room for the 12 s seek in serviceQueuesPlaysPausesSkipsSeeksAndStops.
        MediaRun.writeWav(File(folder.root, "a.wav"), 30_000, "Alpha")
        MediaRun.writeWav(File(folder.root, "b.wav"), 20_000, "Bravo")
        MediaRun.writeWav(File(folder.root, "c.wav"), 10_000, "Charlie")
        // Called once the files exist, so the folder handed over already holds all three songs.
        PlayerRun.setUp(folder.root)
    }

    /**
     * Builds the action intent with IntentHelper and lets the caller add extras through the
     * receiver lambda (the headset test puts state 0). It then broadcasts the intent and advances
     * the main looper by 250 ms, so receivers and the work they post have run before the next
     * assertion.
     */
    private fun send(action: String, extras: Intent.() -> Unit = {}) {
        app.sendBroadcast(IntentHelper.newActionIntent(app, action).apply(extras))
        idle(250)
    }

    /**
     * Advances the main looper's simulated clock by ms and runs what falls due; the sleep-timer
     * tests pass 6 s this way without waiting in real time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private val actions get() = PlaylistActions.of(app)
    /**
     * A getter, not a stored value: queueAndPositionAreSavedAndRestored destroys the first service
     * and starts another, and later reads must reach the new instance.
     */
    private val service get() = MusicService.getInstance()
    /**
     * Reads the app's current song, which is kept apart from the service's mLastMusic that several
     * waits check.
     */
    private fun playing() = app.currentSong.title

    /**
     * Starting from the launcher must also start the service, fill the queue in file order and
     * create the lyric folder; the six counts the navigation menu's items.
     */
    @Test
    fun launcherOpensTheHomeScreenWithTheServiceRunning() {
        val home = PlayerRun.start()
        assertEquals(6, home.binding.navigationView.menu.size())
        assertNotNull(MusicService.getInstance())
        assertEquals(listOf("Alpha", "Bravo", "Charlie"), app.playlist.map { (it as Song).title })
        assertTrue(File(MusicProvider.getLyricDir()).isDirectory)
    }

    /**
     * nextStartedActivity takes the oldest started intent off the shadow's queue, so each check
     * reads the activity started by the click just before it. The marquee entry also stores
     * key_marquee_state as true, and the sleep-timer entry shows a dialog instead of starting an
     * activity.
     */
    @Test
    fun homeActionsOpenTheirScreensOrSayWhy() {
        val home = PlayerRun.start()
        val menu = home.binding.navigationView.menu
        menu.performIdentifierAction(R.id.navMarqueeSettings, 0)
        assertEquals(MarqueeSettings3Activity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        assertEquals(true, PreferenceStore.get(home, "key_marquee_state", false))
        menu.performIdentifierAction(R.id.navCarMode, 0)
        assertEquals(MyCarActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        menu.performIdentifierAction(R.id.navSettings, 0)
        assertEquals(SettingActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        menu.performIdentifierAction(R.id.navSleepTimer, 0)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    /**
     * One service session in order: the first playAction starts Alpha and the second pauses it, so
     * play toggles; next and previous then move to Bravo and back to Alpha.
     */
    @Test
    fun serviceQueuesPlaysPausesSkipsSeeksAndStops() {
        PlayerRun.service()
        send(actions.playAction)
        PlayerRun.waitUntil("playback") { service.isPlaying }
        assertEquals("Alpha", playing())
        send(actions.playAction)
        assertFalse(service.isPlaying)
        send(actions.nextAction)
        PlayerRun.waitUntil("the next song") { service.isPlaying && service.mLastMusic?.title == "Bravo" }
        send(actions.previousAction)
        PlayerRun.waitUntil("the previous song") { service.isPlaying && service.mLastMusic?.title == "Alpha" }
        // Seeks 12 s into Alpha's 30 s and checks, after 100 ms of looper time, that progress is
        // not behind the seek point.
        service.float_seekTo(12_000)
        idle(100)
        assertTrue(service.currentPlayProgress >= 12_000)
        // The headset flag is set before the plug broadcast with state 0, the unplugged case;
        // after it playback must be paused.
        app.hasHeadset = true
        send(AudioManager.ACTION_HEADSET_PLUG) { putExtra("state", 0) }
        assertFalse(service.isPlaying)
        // Stop must reset the progress to 0, not only pause.
        send(actions.stopAction)
        assertEquals(0, service.currentPlayProgress)
        // A list position past the queue's end is ignored.
        val before = playing()
        // Called directly rather than broadcast; with three songs the positions run 0 to 2, so 3
        // is the first past the end.
        service.onStartCommand(IntentHelper.newActionIntent(app, actions.listPositionAction).putExtra("LIST_POSITION", 3), 0, 1)
        assertEquals(before, playing())
    }

    /**
     * Each setPlayMode call shows a toast naming the mode, and the test then checks that mode's
     * behaviour. Repeat all (2) wraps from index 2 to 0 on completion. Repeat one (3) stays on 0
     * on completion while next still moves on to 1. Shuffle (4) takes next from the shuffled
     * order.
     */
    @Test
    fun playModesDoWhatTheirToastsSay() {
        PlayerRun.service()
        app.setPlayMode(2)
        assertEquals(app.getString(R.string.play_mode_repeat_all), ShadowToast.getTextOfLatestToast())
        app.currentIndex = 2
        // Called directly with a null player, as if the song had finished.
        service.onCompletion(null)
        assertEquals(0, app.currentIndex)
        app.setPlayMode(3)
        assertEquals(app.getString(R.string.play_mode_repeat_one), ShadowToast.getTextOfLatestToast())
        service.onCompletion(null)
        assertEquals(0, app.currentIndex)
        send(actions.nextAction)
        assertEquals(1, app.currentIndex)
        app.setPlayMode(4)
        assertEquals(app.getString(R.string.play_mode_shuffle), ShadowToast.getTextOfLatestToast())
        send(actions.nextAction)
        // The expected song is the one after the current song (playlist[1]) in the shuffled order,
        // wrapping with % 3. If the shuffle were Bravo, Charlie, Alpha, Bravo's index 0 gives
        // index 1, Charlie; from index 2 it would wrap to 0.
        assertEquals(app.shuffledPlaylist[(app.shuffledPlaylist.indexOf(app.playlist[1]) + 1) % 3], app.currentSong)
        PlayerRun.waitUntil("the shuffled song") { service.isPlaying && service.mLastMusic == app.currentSong }
        // An emptied queue refilled from all songs refills the shuffled order too.
        app.playlist.clear()
        app.shuffledPlaylist.clear()
        // checkMusicList refills the emptied queue, and the shuffled order must come back holding
        // the same songs, compared as sets since their order differs.
        app.checkMusicList()
        assertEquals(app.playlist.toSet(), app.shuffledPlaylist.toSet())
        // In mode 1, completion at the last index keeps the index at 2 and leaves playback
        // stopped, unlike repeat all above.
        app.setPlayMode(1)
        app.currentIndex = 2
        service.onCompletion(null)
        assertEquals(2, app.currentIndex)
        assertFalse(service.isPlaying)
    }

    /**
     * The first service's destroy saves the reversed queue and the index, and the second service
     * must restore both: index 1 of Charlie, Bravo, Alpha gives Bravo.
     */
    @Test
    fun queueAndPositionAreSavedAndRestored() {
        val first = PlayerRun.service()
        app.playlist.reverse()
        app.currentIndex = 1
        first.destroy()
        // The position is in the preferences as soon as destroy returns.
        assertEquals(1, PreferenceStore.get(app, "key_current_music_position", 0))
        // app.tempList is cleared before the second service starts, and the queue that comes back
        // must still be the reversed one.
        app.tempList = null
        PlayerRun.service()
        PlayerRun.waitUntil("the restored song") { service.mLastMusic != null }
        assertEquals(listOf("Charlie", "Bravo", "Alpha"), app.playlist.map { (it as Song).title })
        assertEquals("Bravo", playing())
    }

    /**
     * Each favoriteAction toggles the current song, Alpha at the start: the first adds it as the
     * only favourite and the second removes it.
     */
    @Test
    fun favouriteButtonTogglesTheFavourite() {
        PlayerRun.service()
        send(actions.favoriteAction)
        assertTrue(PlaylistRepository.isFavorite(app, app.currentSong.id))
        assertEquals(listOf("Alpha"), MusicProvider.getFavoriteSongs(app).map { it.title })
        send(actions.favoriteAction)
        assertFalse(PlaylistRepository.isFavorite(app, app.currentSong.id))
    }

    /**
     * A 5 s timer on the looper clock. After 2 s playback goes on with about 3 s left, checked
     * loosely as 1 to 4000 ms; after 6 s in all it has paused and the remaining time reads 0.
     */
    @Test
    fun sleepTimerPausesPlayback() {
        PlayerRun.service()
        send(actions.playAction)
        service.startSleepTimer(5_000)
        idle(2_000)
        assertTrue(service.isPlaying)
        assertTrue(SleepTimerPrefs.getRemaining(app) in 1..4_000)
        idle(4_000)
        assertFalse(service.isPlaying)
        assertEquals(0L, SleepTimerPrefs.getRemaining(app))
    }

    /**
     * Item 0 of the sleep-timer picker turns the timer off, so after 6 s, past the 5 s it was set
     * to, playback must still be running.
     */
    @Test
    fun sleepTimerOffInThePickerCancelsTheRunningTimer() {
        val home = PlayerRun.start()
        send(actions.playAction)
        service.startSleepTimer(5_000)
        home.binding.navigationView.menu.performIdentifierAction(R.id.navSleepTimer, 0)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
        idle(6_000)
        assertTrue(service.isPlaying)
    }

    /**
     * An ACTION_VIEW intent with the file URI of c.wav must make HomeActivity play Charlie and
     * leave a queue of that one song.
     */
    @Test
    fun openWithPlaysTheAudioFile() {
        PlayerRun.service()
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(File(folder.root, "c.wav")), "audio/wav")
        Robolectric.buildActivity(HomeActivity::class.java, view).setup()
        PlayerRun.waitUntil("the opened file") { service.isPlaying && playing() == "Charlie" }
        assertEquals(1, app.getPlaylistSize())
    }

    /**
     * Next from the stopped start moves to Bravo and plays it. The screen-off broadcast then
     * starts LockScreenActivity from the application context, which is why the started intent is
     * read from the application's shadow.
     */
    @Test
    fun screenOffOpensTheLockScreenWithTheSong() {
        PlayerRun.service()
        send(actions.nextAction)
        PlayerRun.waitUntil("playback") { service.isPlaying }
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle(300)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LockScreenActivity::class.java.name, started.component?.className)
        // The started intent is replayed into a real LockScreenActivity, which must show Bravo's
        // title; its queue button starts HomeActivity, which in turn must open the
        // BottomPlayDialog fragment.
        val lock = Robolectric.buildActivity(LockScreenActivity::class.java, started).setup().get()
        assertEquals("Bravo", lock.findViewById<android.widget.TextView>(LockViewIds.id_tv_title).text.toString())
        lock.findViewById<android.view.View>(LockViewIds.id_iv_queue).performClick()
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(lock).nextStartedActivity).setup().get()
        idle(100)
        assertNotNull(home.supportFragmentManager.findFragmentByTag("BottomPlayDialog"))
    }

    /**
     * Clicking the lock-screen switch in the settings turns the lock screen off, so screen off
     * while playing must start no LockScreenActivity.
     */
    @Test
    fun lockScreenSwitchOffKeepsTheLockScreenAwayAndTheCloseEventEndsTheSettings() {
        PlayerRun.service()
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        idle(100)
        settings.findViewById<android.widget.CompoundButton>(R.id.settingLockScreen).performClick()
        send(actions.nextAction)
        PlayerRun.waitUntil("playback") { service.isPlaying }
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle(300)
        // generateSequence reads nextStartedActivity until it gives null, draining every activity
        // started so far so that none is missed.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(LockScreenActivity::class.java.name in started)
        // The open SettingActivity must answer this broadcast by finishing.
        send(actions.closeSettingsAction)
        assertTrue(settings.isFinishing)
    }
}
