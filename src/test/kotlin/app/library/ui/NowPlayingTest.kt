/*
 * Tests the now-playing pager opened from the mini player, over three generated songs. It covers
 * lyric display and lyric seeking, the seek bar, the favourite and play-mode buttons, swipe
 * paging, the visualizer, and fetching a missing lyric from a local server. openPlayer does the
 * common setup: it writes the files, grants audio recording, starts the home activity, starts
 * playback by broadcast and opens the fragment. handOver copies metadata and playback state into
 * each screen's controller. routeTransport passes seek calls from the page's controller to the
 * session callback. Both work by reflection. After each test, the WorkManager and statistics
 * singletons are cleared.
 */
package app.library.ui

import android.Manifest
import android.media.MediaMetadata
import android.media.audiofx.Visualizer
import android.media.session.MediaController
import android.media.session.PlaybackState
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.MusicProvider
import app.music.IntentHelper
import app.music.PlaylistActions
import app.music.PlaylistRepository
import androidx.work.impl.WorkManagerImpl
import com.fenvaro.promotion.statistics.db.StatisticsDatabase
import com.fenvaro.lyriclibrary.view.LyricView
import com.fenvaro.lyriclibrary.view.TwoLyricView
import com.fenvaro.musiclib.service.MusicService
import com.fenvaro.musiclib.view.MediaSeekBar
import music.player.equalizer.bass.boost.CaptureSizeShadow
import music.player.equalizer.bass.boost.PlayerRun
import music.player.equalizer.bass.boost.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.shadows.ShadowVisualizer
import music.player.equalizer.bass.boost.view.visualizer.VariousThemeVisualizerView
import prefs.PreferenceStore
import res.R
import stubs.lyric.LyricServerStandIn
import stubs.media.MediaRun
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

/** The now-playing pages opened from the home screen's mini player, with their lyric. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CaptureSizeShadow::class])
class NowPlayingTest {
    @get:Rule val folder = TemporaryFolder()
    private val app get() = PlayerRun.app
    private val service get() = MusicService.getInstance()
    private val lines = listOf("first line", "second line", "third line")
    /**
     * Builds a three-line LRC text stamped 00:00, 00:04 and 00:08, so line i starts at i * 4000
     * ms; for example, i = 2 gives "[00:08.00]third line". The timestamp keeps its form only while
     * i * 4 is a single digit, which holds for these three lines.
     */
    private val lrc = lines.mapIndexed { i, line -> "[00:0${i * 4}.00]$line\n" }.joinToString("")

    /** WorkManager and the statistics store outlive a test in this JVM: the upload of the lyric events recorded here is left behind. */
    @After
    fun forgetStatistics() {
        // Nulling both static fields makes the next test create a fresh WorkManager and a fresh
        // statistics database.
        for (name in arrayOf("sDelegatedInstance", "sDefaultInstance")) WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        StatisticsDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Starts the program on three songs, plays, and taps the mini player. */
    private fun openPlayer(): Pair<HomeActivity, BottomPlayListFragment> {
        for ((name, title) in listOf("a" to "Alpha", "b" to "Bravo", "c" to "Charlie")) MediaRun.writeWav(File(folder.root, "$name.wav"), 60_000, title)
        PlayerRun.setUp(folder.root)
        // The platform Visualizer needs RECORD_AUDIO, and the visualizer test reads the one the
        // page holds.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val home = PlayerRun.start()
        // Playback starts through the app's own play broadcast, not a button.
        home.sendBroadcast(IntentHelper.newActionIntent(home, PlaylistActions.of(home).playAction))
        PlayerRun.waitUntil("playback") { service.isPlaying }
        // Only the home activity's connector exists at this point; the null slot for the fragment
        // is skipped in handOver.
        handOver(*connectors(home, null))
        home.binding.miniPlayerLayout.performClick()
        idle()
        val fragment = home.supportFragmentManager.findFragmentByTag("BottomPlayListFragment") as BottomPlayListFragment
        // The fragment connects its own controller later. The hand-over must wait for it, or there
        // is no controller to feed.
        PlayerRun.waitUntil("the pages' session") { field(field(fragment, "mediaConnector")!!, "controller") != null }
        handOver(*connectors(home, fragment))
        return home to fragment
    }

    private fun page(fragment: BottomPlayListFragment): View {
        val pager = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The shown page is the pager list's first fully visible item; !! fails the test if none
        // is laid out.
        return pager.findViewHolderForAdapterPosition((pager.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition())!!.itemView
    }

    /** Robolectric's MediaControllers don't hear their session: hands the service's song and state to the screens' controllers, as the system would. */
    private fun handOver(vararg connectors: Any?) {
        // Idling first lets the service finish updating its session before the metadata is read.
        idle()
        val session = MusicService::class.java.getDeclaredField("sessionHelper").apply { isAccessible = true }.get(service)
        // The non-null cast means handOver needs a song already loaded in the session.
        val metadata = (session.javaClass.getDeclaredField("metadata").apply { isAccessible = true }.get(session) as MediaMetadataCompat).mediaMetadata as MediaMetadata
        // The state is rebuilt from the service: playing or paused, its current position, speed 1
        // and the present elapsed time as the update time. Controllers can then project the
        // position forward from it.
        val state = PlaybackState.Builder().setState(if (service.isPlaying) PlaybackState.STATE_PLAYING else PlaybackState.STATE_PAUSED,
            service.currentPlayProgress.toLong(), 1f, SystemClock.elapsedRealtime()).build()
        for (connector in connectors) {
            // A connector that is null, or has no controller yet, is skipped.
            val compat = connector?.let { field(it, "controller") } as MediaControllerCompat? ?: continue
            shadowOf(compat.mediaController as MediaController).apply {
                // The set calls only store the values; the execute calls fire the registered
                // callbacks, so both are needed for the screens to update.
                setMetadata(metadata); executeOnMetadataChanged(metadata)
                setPlaybackState(state); executeOnPlaybackStateChanged(state)
            }
        }
        idle()
    }

    /** Nor do they reach their session: routes the page's transport controls to the service's session, as the system would. */
    private fun routeTransport(fragment: BottomPlayListFragment) {
        // Replaces the controller's private session binder with a proxy. Every call on the proxy
        // returns null; only seekTo goes on to the session callback.
        val controller = (field(field(fragment, "mediaConnector"), "controller") as MediaControllerCompat).mediaController as MediaController
        val session = MusicService::class.java.getDeclaredField("sessionHelper").apply { isAccessible = true }.get(service)
        val callback = field(session, "sessionCallback") as MediaSessionCompat.Callback
        val binder = MediaController::class.java.getDeclaredField("mSessionBinder").apply { isAccessible = true }
        binder.set(controller, Proxy.newProxyInstance(binder.type.classLoader, arrayOf(binder.type)) { _, method, args ->
            if (method.name == "seekTo") callback.onSeekTo(args.last() as Long)
            null
        })
    }

    /**
     * Reads a private field by name on the object's own class; a field declared in a superclass is
     * not found.
     */
    private fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)
    private fun connectors(home: HomeActivity, fragment: BottomPlayListFragment?) = arrayOf(field(home, "connector"), fragment?.let { field(it, "mediaConnector") })

    /** A finger put down at (x, y), moved by [dy] and lifted: a tap when dy is 0, else a swipe. */
    private fun tap(view: View, x: Float, y: Float, dy: Float = 0f) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Five moves of a fifth of dy each, 10 ms apart, then a lift at y + dy 60 ms after the
        // press. For example, dy = -400 moves -80 per step.
        if (dy != 0f) for (i in 1..5) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0))
        // A full second of idle lets a fling or page snap settle before the caller checks.
        idle(1000)
    }

    @Test
    fun miniPlayerOpensThePagesThatSeekToggleAndFollowTheLyric() {
        // The lyric file, named after the title, is in the lyric folder before the player opens,
        // so Alpha has a local lyric.
        File(MusicProvider.getLyricDir(), "Alpha.lrc").writeText(lrc)
        val (home, fragment) = openPlayer()
        assertEquals("Alpha", home.binding.titleLabel.text.toString())
        assertEquals("Alpha", page(fragment).findViewById<TextView>(R.id.pageTitle).text.toString())

        // The lyric under the cover follows the position; the panel's lines seek when tapped.
        val two = page(fragment).findViewById<TwoLyricView>(R.id.pageTwoLyric)
        // The expected line comes from the position. At 5000 ms, 5000 / 4000 = 1 gives the second
        // line, and minOf keeps it on the third line after 8 s.
        PlayerRun.waitUntil("the lyric") { two.currentText == lines[minOf(service.currentPlayProgress / 4000, 2)] }
        two.performClick()
        idle()
        assertEquals(View.VISIBLE, page(fragment).findViewById<View>(R.id.pageLyricPanel).visibility)
        val lyricView = page(fragment).findViewById<LyricView>(R.id.pageLyricView)
        val before = lines.indexOf(lyricView.currentText)
        // A tap 40 pixels below the panel's middle lands on a later line than the current one,
        // which seeks forward.
        tap(lyricView, lyricView.width / 2f, lyricView.height / 2f + 40f)
        val after = lines.indexOf(lyricView.currentText)
        assertTrue(after > before)
        assertTrue(service.currentPlayProgress >= after * 4000)

        // The seek bar seeks the service.
        val seekBar = page(fragment).findViewById<MediaSeekBar>(R.id.pageSeekBar)
        // This must come before the tap, because the seek bar seeks through the page's controller.
        routeTransport(fragment)
        tap(seekBar, seekBar.width * 0.5f, seekBar.height / 2f)
        // Half of the bar on a 60 000 ms song is near 30 000; the check leaves some margin below
        // that.
        assertTrue(service.currentPlayProgress >= 25_000)

        // Favourite and play mode toggle in the service.
        val song = app.currentSong.id
        page(fragment).findViewById<View>(R.id.pageStar).performClick()
        idle()
        assertTrue(PlaylistRepository.isFavorite(app, song))
        val mode = app.playMode
        page(fragment).findViewById<View>(R.id.pagePlayMode).performClick()
        idle()
        assertNotEquals(mode, app.playMode)
        // Resets the play mode that the toggle changed, so it does not carry into later tests.
        app.setPlayMode(1)
    }

    @Test
    fun swipingUpPlaysTheNextSongAndDownThePreviousOne() {
        val (_, fragment) = openPlayer()
        val pager = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // A press at 70% of the height, dragged up by 40%: a swipe up, which moves to the next
        // song.
        tap(pager, pager.width / 2f, pager.height * 0.7f, -pager.height * 0.4f)
        PlayerRun.waitUntil("the next song") { service.isPlaying && app.currentSong.title == "Bravo" }
        assertEquals("Bravo", page(fragment).findViewById<TextView>(R.id.pageTitle).text.toString())
        // A press at 30%, dragged down by 40%: back to the previous song.
        tap(pager, pager.width / 2f, pager.height * 0.3f, pager.height * 0.4f)
        PlayerRun.waitUntil("the previous song") { service.isPlaying && app.currentSong.title == "Alpha" }
        assertEquals("Alpha", page(fragment).findViewById<TextView>(R.id.pageTitle).text.toString())
    }

    @Test
    fun theVisualizerDrawsTheSpectrumThatItCaptures() {
        val (_, fragment) = openPlayer()
        val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!
        val view = page(fragment).findViewById<VariousThemeVisualizerView>(R.id.pageVisualizer)
        // Sets renderer 0 by reflection, so the view draws the circles counted below.
        view.javaClass.getDeclaredField("activeRenderer").apply { isAccessible = true }.setInt(view, 0)
        // The dots that the view draws (CircleVisualizer's, one a level of each column).
        fun dots(): Int {
            // Robolectric's legacy canvas records drawCircle calls instead of painting. Each count
            // uses a fresh canvas, so earlier draws are not counted.
            val canvas = Shadow.extract<ShadowLegacyCanvas>(Canvas().also { view.draw(it) })
            return (0 until canvas.circlePaintHistoryCount).count { canvas.getDrawnCircle(it).paint.color == Color.parseColor("#D9D9D9") }
        }
        // The page shows it while playing, capturing the service's audio session.
        val visualizer = field(adapter, "visualizer") as Visualizer
        assertTrue(visualizer.enabled)
        assertEquals(View.VISIBLE, view.visibility)
        // Before any capture, nothing in that colour is drawn.
        assertEquals(0, dots())
        shadowOf(visualizer).apply {
            setSource(object : ShadowVisualizer.VisualizerSource {
                // Setting every FFT byte to 100 gives each column a level above zero.
                override fun getFft(fft: ByteArray): Int { fft.fill(100); return 0 }
            })
            // triggerDataCapture hands the source's data to the visualizer's capture listener.
            triggerDataCapture()
        }
        idle()
        assertTrue(dots() > 0)
    }

    @Test
    fun aSongWithoutALyricGetsOneFromTheLyricServer() {
        val library = folder.newFolder("server")
        File(library, "Bravo.lrc").writeText(lrc)
        val server = LyricServerStandIn(library)
        LyricServerStandIn.trust()
        // Sets the http.agent system property, which HttpURLConnection sends as its User-Agent.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        // Points the app's lyric download at the local server, which serves Bravo.lrc from the
        // folder above.
        PreferenceStore.put(app, "lyric_server_url", server.url)
        try {
            val (home, fragment) = openPlayer()
            // Bravo has no local lyric, so moving to it is what makes the app ask the server.
            home.sendBroadcast(IntentHelper.newActionIntent(home, PlaylistActions.of(home).nextAction))
            PlayerRun.waitUntil("the next song") { service.isPlaying && app.currentSong.title == "Bravo" }
            // The controllers must get Bravo's metadata again after the change, or the page would
            // stay on Alpha.
            handOver(*connectors(home, fragment))
            val two = page(fragment).findViewById<TwoLyricView>(R.id.pageTwoLyric)
            PlayerRun.waitUntil("the downloaded lyric") { two.currentText.isNotEmpty() }
            assertTrue(two.currentText in lines)
            assertEquals("Bravo", app.currentSong.title)
            // The downloaded lyric is saved with its line breaks removed, for example
            // "[00:00.00]first line[00:04.00]second line…".
            assertEquals(lrc.replace("\n", ""), File(MusicProvider.getLyricDir(), "Bravo.lrc").readText())
        } finally {
            // Stopped in finally, so a failed wait does not leave the server running.
            server.stop()
        }
    }
}
