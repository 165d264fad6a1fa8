/*
 * Tests the play-queue sheet against a live service queue built from three generated WAV files of
 * 30, 20 and 10 seconds. Before each test, media() writes the files, points PlayerRun at the
 * folder and starts the service. showSheet() then hosts the fragment in a bare activity. The tests
 * act through the sheet's views, its drag callback, its menu handler and the newest dialog. They
 * then check the app's playlist, the service, saved playlists and MediaStore. Every action is
 * followed by idle() or clickPositive(), which advance the main looper so posted work finishes
 * before the assertions run.
 */
package app.library.ui

import android.content.DialogInterface
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.image.MusicProvider
import app.res.StringIds
import com.fenvaro.musiclib.service.MusicService
import model.Song
import music.player.equalizer.bass.boost.PlayerRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import res.R
import stubs.media.MediaRun
import java.io.File
import java.time.Duration

/** The queue sheet over the running service's queue. */
@RunWith(RobolectricTestRunner::class)
class QueueSheetTest {
    /**
     * Each test gets a fresh folder, so the WAV files and the library root PlayerRun reads are
     * never shared between tests.
     */
    @get:Rule val folder = TemporaryFolder()
    private val app get() = PlayerRun.app

    @Before
    fun media() {
        MediaRun.writeWav(File(folder.root, "a.wav"), 30_000, "Alpha")
        MediaRun.writeWav(File(folder.root, "b.wav"), 20_000, "Bravo")
        MediaRun.writeWav(File(folder.root, "c.wav"), 10_000, "Charlie")
        // The files are written first so they already exist when PlayerRun.setUp is given the
        // folder; the service is started after that so the sheet has a queue to show.
        PlayerRun.setUp(folder.root)
        PlayerRun.service()
    }

    /**
     * Advances the main looper's clock by 300 ms, which runs everything posted or delayed within
     * that window.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    private fun titles(list: List<Song>) = list.map { it.title }

    /**
     * The sheet is shown in a freshly set-up AppCompatActivity; after idle() the transaction has
     * committed, so requireView() works on the returned sheet.
     */
    private fun showSheet(): PlaylistDialogFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sheet = PlaylistDialogFragment()
        sheet.show(activity.supportFragmentManager.beginTransaction(), "BottomPlayDialog")
        idle()
        return sheet
    }

    /**
     * Presses OK on the newest dialog, which is whichever confirmation the previous step opened,
     * then idles so the work of its handler lands.
     */
    private fun clickPositive() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun sheetShowsTheQueueAndReordersRemovesAndClearsIt() {
        val view = showSheet().requireView()
        val list = view.findViewById<RecyclerView>(R.id.songList)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Play queue (3)", view.findViewById<TextView>(R.id.songCount).text.toString())

        // ItemTouchHelper attaches itself to the RecyclerView as an item decoration, and here it
        // is the first one, which is how the test reaches it.
        val helper = list.getItemDecorationAt(0) as ItemTouchHelper
        // Reflection on the private mCallback field gets the drag callback, so a move can be
        // called directly instead of simulating a drag gesture.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Without a layout pass no view holders exist, and findViewHolderForAdapterPosition would
        // return null for rows 0 and 1.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Moving row 0 onto row 1 swaps Alpha and Bravo in app.playlist, yet the current song
        // stays Alpha: the current song follows the moved song, not its old index.
        callback.onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        assertEquals(listOf("Bravo", "Alpha", "Charlie"), titles(app.playlist))
        assertEquals("Alpha", app.currentSong.title)

        // After the swap row 2 is Charlie, and removing it takes it out of both the ordered and
        // the shuffled playlist.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<android.view.View>(R.id.queueRemove).performClick()
        idle()
        assertEquals(listOf("Bravo", "Alpha"), titles(app.playlist))
        assertEquals(listOf("Bravo", "Alpha"), titles(app.shuffledPlaylist))

        // Clearing asks for confirmation; once OK is pressed the queue is empty and the service's
        // mLastMusic is null.
        view.findViewById<android.view.View>(R.id.clearPlaylist).performClick()
        clickPositive()
        assertTrue(app.playlist.isEmpty())
        assertNull(MusicService.getInstance().mLastMusic)
    }

    @Test
    fun addToANewPlaylistPutsTheCurrentSongInIt() {
        showSheet().onMenuItemSelected(StringIds.addToPlaylist)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        idle()
        ((ShadowDialog.getLatestDialog() as AlertDialog).findViewById<android.view.ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as android.widget.EditText).setText("Road")
        clickPositive()
        // single() also proves that exactly one playlist exists after the add, and it holds only
        // the current song, Alpha.
        val id = MusicProvider.getPlaylists(app).single().first
        assertEquals(listOf("Alpha"), titles(MusicProvider.getPlaylistSongs(app, id)))
        assertEquals("Added 1 song(s)", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deleteTakesTheCurrentSongOffTheDeviceAndTheQueue() {
        val sheet = showSheet()
        // The song is captured before the delete so its id can still be checked afterwards.
        val current = app.currentSong
        sheet.onMenuItemSelected(StringIds.deleteSong)
        clickPositive()
        // An id of 0 from getSongById is what the test takes as "no such song on the device".
        assertEquals(0L, MusicProvider.getSongById(app, current.id).id)
        assertFalse(app.playlist.any { it.id == current.id })
        assertEquals(2, app.playlist.size)
        // MediaStore itself now holds two audio rows, so the delete removed the file's entry and
        // not just the queue item.
        app.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { assertEquals(2, it.count) }
    }
}
