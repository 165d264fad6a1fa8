/*
 * Drives the car-mode activity against the running music service, over two generated songs. It
 * checks that the buttons play, pause and skip, open the queue sheet and toggle the favourite.
 * Each click is followed by a quarter second of main-looper time. Waits poll until the service's
 * state and the title on screen agree. The test's media controller never receives the session's
 * metadata, so songShown copies it over by reflection before it reads the title view.
 */
package app.carmode

import android.media.MediaMetadata
import android.media.session.MediaController
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.widget.ImageView
import android.widget.TextView
import app.music.PlaylistRepository
import app.library.ui.PlaylistDialogFragment
import com.fenvaro.musiclib.service.MusicService
import music.player.equalizer.bass.boost.PlayerRun
import music.player.equalizer.bass.boost.activity.MyCarActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import res.R
import stubs.media.MediaRun
import java.io.File
import java.time.Duration

/** The car screen over the running music service. */
@RunWith(RobolectricTestRunner::class)
class CarModeTest {
    @get:Rule val folder = TemporaryFolder()
    /**
     * A getter, not a stored value: it asks for the current instance on each use, so it sees the
     * service started in setup.
     */
    private val service get() = MusicService.getInstance()

    @Before
    fun media() {
        // The titles given here are what the waits and assertions below compare against. Both
        // files are written before setUp receives the folder.
        MediaRun.writeWav(File(folder.root, "a.wav"), 30_000, "Alpha")
        MediaRun.writeWav(File(folder.root, "b.wav"), 20_000, "Bravo")
        PlayerRun.setUp(folder.root)
        // Frames only as the clock goes on, so the progress animation doesn't run the song's time out at once.
        ShadowChoreographer.setPaused(true)
        // Comes last in setup, after the choreographer is paused.
        PlayerRun.service()
    }

    private fun car() = Robolectric.buildActivity(MyCarActivity::class.java).setup().get()
    private fun MyCarActivity.click(id: Int) {
        findViewById<ImageView>(id).performClick()
        // A quarter second of looper time lets the work posted by the click run before the next
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    }

    /** Robolectric's MediaController doesn't hear its session's metadata: hands the service's over, as the system would. */
    private fun MyCarActivity.songShown(): String {
        // Reads the service's private session helper and its cached metadata by reflection; if
        // either field is renamed, the test fails here.
        val session = MusicService::class.java.getDeclaredField("sessionHelper").apply { isAccessible = true }.get(service)
        val metadata = session.javaClass.getDeclaredField("metadata").apply { isAccessible = true }.get(session) as MediaMetadataCompat?
        val controller = MediaControllerCompat.getMediaController(this).mediaController as MediaController
        // Identity check: the metadata is pushed only when it differs from what the controller
        // holds, so repeated polls do not fire the change callback again for the same song.
        if (metadata != null && controller.metadata !== metadata.mediaMetadata) {
            shadowOf(controller).setMetadata(metadata.mediaMetadata as MediaMetadata)
            shadowOf(controller).executeOnMetadataChanged(metadata.mediaMetadata as MediaMetadata)
        }
        return findViewById<TextView>(R.id.car_mode_song_title).text.toString()
    }

    @Test
    fun showsThePlayingSongAndDrivesTheService() {
        val car = car()
        car.click(R.id.car_mode_play_pause)
        // The first click starts Alpha. The wait needs the service and the shown title to agree,
        // because the title only updates after songShown hands the metadata over.
        PlayerRun.waitUntil("playback") { service.isPlaying && service.mLastMusic?.title == "Alpha" && car.songShown() == "Alpha" }
        car.click(R.id.car_mode_play_pause)
        // Pause is checked at once, without polling, relying on the 250 ms idle inside click.
        assertFalse(service.isPlaying)
        car.click(R.id.car_mode_next)
        PlayerRun.waitUntil("the next song") { service.isPlaying && service.mLastMusic?.title == "Bravo" && car.songShown() == "Bravo" }
        car.click(R.id.car_mode_list)
        // The list button must open the playlist sheet under the tag BottomPlayDialog.
        assertTrue(car.supportFragmentManager.findFragmentByTag("BottomPlayDialog") is PlaylistDialogFragment)
    }

    @Test
    fun favouriteButtonShowsTheServicesFavourite() {
        val car = car()
        val favorite = car.findViewById<ImageView>(R.id.car_mode_favorite)
        // Robolectric records which drawable resource the image was made from; the lambda reads it
        // again on each poll.
        val icon = { shadowOf(favorite.drawable).createdFromResId }
        assertEquals(R.drawable.car_favorite_off, icon())
        car.click(R.id.car_mode_favorite)
        PlayerRun.waitUntil("the favourite shown") { icon() == R.drawable.car_favorite_on }
        // Between the two toggles, the favourite is stored for the app's current song, not just
        // shown on screen.
        assertTrue(PlaylistRepository.isFavorite(car, PlayerRun.app.currentSong.id))
        car.click(R.id.car_mode_favorite)
        PlayerRun.waitUntil("the favourite gone") { icon() == R.drawable.car_favorite_off }
    }
}
