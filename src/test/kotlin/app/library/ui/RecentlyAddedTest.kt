/*
 * Tests the first page of the home screen's view pager inside the real HomeActivity. start()
 * writes one WAV file per title, sets up PlayerRun, launches home and waits until the tab's list
 * has rows. tab(), list(), rows() and sortBy() look the tab up again on every call, so they keep
 * working after the tab rebuilds its views. Asynchronous results are awaited with
 * PlayerRun.waitUntil. Work that is only posted to the UI thread is run by idle(), which advances
 * the main looper by 500 ms.
 */
package app.library.ui

import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.image.MusicProvider
import app.music.IntentHelper
import app.music.PlaylistActions
import com.fenvaro.musiclib.fragment.ui.view.LetterView
import com.fenvaro.musiclib.service.MusicService
import music.player.equalizer.bass.boost.PlayerRun
import music.player.equalizer.bass.boost.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import prefs.PreferenceStore
import res.R
import stubs.media.MediaRun
import java.io.File
import java.time.Duration

/** The recently added tab of the library home and its multi-select editor. */
@RunWith(RobolectricTestRunner::class)
class RecentlyAddedTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var home: HomeActivity
    private val app get() = PlayerRun.app

    /** The main screen on Alpha, Bravo, Charlie and the [more] songs. */
    private fun start(more: List<String> = emptyList()) {
        // The lengths differ so that sorting by length gives a different order from sorting by
        // title: from longest to shortest that is Bravo 3000, Charlie 2000, Alpha 1000. Each extra
        // title is 1000 ms long.
        val songs = mapOf("Alpha" to 1_000, "Bravo" to 3_000, "Charlie" to 2_000) + more.associateWith { 1_000 }
        for ((title, millis) in songs) MediaRun.writeWav(File(folder.root, "$title.wav"), millis, title)
        PlayerRun.setUp(folder.root)
        home = PlayerRun.start()
        // Jumps to page 0 without animation; FragmentStateAdapter tags that page's fragment "f0",
        // the tag tab() looks for.
        home.binding.frameContainer.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(0, false)
        // The item count is read as 0 while the tab or its list does not exist yet, so polling can
        // start right after launch.
        PlayerRun.waitUntil("the recently added tab") { (list()?.adapter?.itemCount ?: 0) > 0 }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    private fun tab(): Fragment = home.supportFragmentManager.findFragmentByTag("MainLibrary")!!.childFragmentManager.findFragmentByTag("f0")!!
    /**
     * runCatching turns a failing !! lookup in tab() into null, so callers can poll before the tab
     * has been created.
     */
    private fun list(): RecyclerView? = runCatching { tab().view?.findViewById<RecyclerView>(R.id.recyclerView) }.getOrNull()
    /**
     * The list is laid out 5000 px tall so that every row of these short lists gets bound.
     * Children that lack a view with the given id are skipped.
     */
    private fun rows(id: Int = R.id.trackTitle): List<String> {
        val list = list()!!
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }
    /**
     * Opens the sort dialog, picks an entry by position and waits until the visible rows match.
     * Entry 0 gives Alpha, Bravo, Charlie, and entry 2 gives Bravo, Charlie, Alpha, the order of
     * their lengths.
     */
    private fun sortBy(item: Int, order: List<String>) {
        tab().requireView().findViewById<View>(R.id.sort).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(dialog.listView).performItemClick(item)
        PlayerRun.waitUntil("the sorted list") { rows() == order }
    }

    @Test
    fun sortsPlaysAllShuffledAndShowsAGrid() {
        start()
        sortBy(2, listOf("Bravo", "Charlie", "Alpha"))
        sortBy(0, listOf("Alpha", "Bravo", "Charlie"))

        // Play all is checked by the service starting to play and by the app's playMode reading 4.
        tab().requireView().findViewById<View>(R.id.play_all_view).performClick()
        PlayerRun.waitUntil("shuffled playback") { MusicService.getInstance().isPlaying }
        assertEquals(4, app.playMode)

        // After the stored preference changes, the broadcast of the current action intent makes
        // the tab rebuild; the rows then carry gridTitle views instead of trackTitle views.
        PreferenceStore.put(home, "key_views_recently", 1002)
        home.sendBroadcast(IntentHelper.newActionIntent(home, PlaylistActions.of(home).currentAction()))
        PlayerRun.waitUntil("the grid") { rows(R.id.gridTitle) == listOf("Alpha", "Bravo", "Charlie") }
    }

    @Test
    fun letterBarAndLocateScrollTheListThatTheMainScreenShows() {
        // The nine extra titles make twelve rows in all, so that a letter jump and locate have
        // something to scroll.
        start(listOf("Delta", "Echo", "Foxtrot", "Golf", "Hotel", "India", "Juliett", "Kilo", "Lima"))
        PlayerRun.waitUntil("twelve songs") { list()!!.adapter!!.itemCount == 12 }
        tab().requireView().findViewById<View>(R.id.sort).performClick()
        idle()
        // With the title sort, a row's position equals its alphabetical rank, which puts Delta at
        // 3 and Kilo at 10.
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(0)
        val letters = tab().requireView().findViewById<LetterView>(R.id.letter_view)
        PlayerRun.waitUntil("the letters") { letters.getLetterList().isNotEmpty() }
        val list = list()!!
        val layout = list.layoutManager as LinearLayoutManager
        idle()
        assertEquals(0, layout.findFirstVisibleItemPosition())
        // The bar splits its height evenly among its letters, so letter i spans height*i/n to
        // height*(i+1)/n, and adding 0.5 aims at the middle of that band. For example, with 10
        // letters, height 500 and D at index 3, y = 500*3.5/10 = 175.
        val y = letters.height * (letters.getLetterList().indexOf("D") + 0.5f) / letters.getLetterList().size
        val time = SystemClock.uptimeMillis()
        // A single ACTION_DOWN is enough to jump, leaving Delta, at position 3, as the first
        // visible row.
        letters.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, y, 0))
        PlayerRun.waitUntil("Delta first on screen") { layout.findFirstVisibleItemPosition() == 3 }

        // The list goes back to the top first, so locate has to scroll to reach Kilo.
        list.scrollToPosition(0)
        idle()
        // The current song is set by its index in the queue; locate must then bring Kilo's list
        // position, 10, into the visible range.
        app.currentIndex = app.playlist.indexOfFirst { it.title == "Kilo" }
        tab().requireView().findViewById<View>(R.id.locate).performClick()
        PlayerRun.waitUntil("Kilo on screen") { 10 in layout.findFirstVisibleItemPosition()..layout.findLastVisibleItemPosition() }
    }

    /**
     * A long press opens the multi-select editor as a DialogFragment tagged
     * "OperatingFragmentDialog" in the tab's child fragment manager. The list is laid out first so
     * the row's view holder exists.
     */
    private fun editor(row: Int): DialogFragment {
        val list = list()!!
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        list.findViewHolderForAdapterPosition(row)!!.itemView.performLongClick()
        idle()
        return tab().childFragmentManager.findFragmentByTag("OperatingFragmentDialog") as DialogFragment
    }

    @Test
    fun multiSelectQueuesPlaysNextAddsToAPlaylistAndDeletes() {
        start()
        sortBy(0, listOf("Alpha", "Bravo", "Charlie"))
        // Charlie is removed from the queue so that adding it back shows up at the end.
        app.playlist.removeAll { it.title == "Charlie" }
        editor(2).requireView().findViewById<View>(R.id.addRadio).performClick()
        idle()
        assertEquals("Charlie", app.playlist.last().title)

        // The queue holds three songs at this point, so a size of 4 with Bravo at index 1 shows
        // that Bravo was inserted right after the current song, not moved there.
        app.currentIndex = 0
        editor(1).requireView().findViewById<View>(R.id.addAltRadio).performClick()
        PlayerRun.waitUntil("Bravo next") { app.playlist[1].title == "Bravo" && app.playlist.size == 4 }

        // The empty playlist "Mix" is created first. In this editor the deleteRadio button opens
        // the playlist chooser, and picking entry 1 puts row 0, Alpha, into Mix.
        val mix = MusicProvider.createPlaylist(home, "Mix")
        editor(0).requireView().findViewById<View>(R.id.deleteRadio).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).let { shadowOf(it.listView).performItemClick(1) }
        idle()
        assertEquals(listOf("Alpha"), MusicProvider.getPlaylistSongs(home, mix).map { it.title })

        // The playAllRadio button on row 1 deletes Bravo: it disappears from the tab's rows, from
        // every place in the queue and from MediaStore.
        editor(1).requireView().findViewById<View>(R.id.playAllRadio).performClick()
        PlayerRun.waitUntil("Bravo deleted") { rows() == listOf("Alpha", "Charlie") }
        assertFalse(app.playlist.any { it.title == "Bravo" })
        val left = home.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf("title"), null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        assertFalse("Bravo" in left)
    }
}
