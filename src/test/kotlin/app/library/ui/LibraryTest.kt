/*
 * Exercises the library home over three generated songs in two folders, with set artists, albums
 * and genres. It checks the tab titles and the Songs, Artists, Albums, Genres and Folders pages.
 * It also checks each grid's detail page, the queue sheet's album and artist pages, and the songs
 * page's tap and more menu. page switches the ViewPager2 and polls until that page's list has
 * rows. rows lays a list out in a fixed 1000 by 5000 box so that its children exist, then reads
 * one text view from each child. Fragments are found by their tags, opened from a row, compared
 * and closed with the back button.
 */
package app.library.ui

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.res.StringIds
import com.fenvaro.basscutter.CutterActivity
import com.fenvaro.musiclib.service.MusicService
import com.google.android.material.tabs.TabLayout
import music.player.equalizer.bass.boost.PlayerRun
import music.player.equalizer.bass.boost.activity.HomeActivity
import net.fenvaro.android.xmlparser.FeedLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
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

/** The library home that the main screen shows, its pages and the songs page. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var home: HomeActivity

    @Before
    fun start() {
        val rock = File(folder.root, "rock").apply { mkdirs() }
        val jazz = File(folder.root, "jazz").apply { mkdirs() }
        // The arguments after the title give artist, album and genre, as the page checks show: Ann
        // has Alpha and Bravo, album Second holds only Charlie, and genre Pop holds Alpha and
        // Charlie.
        MediaRun.writeWav(File(rock, "a.wav"), 3_000, "Alpha", "Ann", "First", "Pop")
        MediaRun.writeWav(File(rock, "b.wav"), 2_000, "Bravo", "Ann", "First", "Rock")
        MediaRun.writeWav(File(jazz, "c.wav"), 1_000, "Charlie", "Bob", "Second", "Pop")
        PlayerRun.setUp(folder.root)
        home = PlayerRun.start()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun page(position: Int): View {
        // Passing false switches without smooth scrolling, so the page is selected at once rather
        // than through a scroll animation.
        home.binding.frameContainer.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(position, false)
        // A page counts as ready only once its adapter holds at least one item; a page that stays
        // empty keeps this waiting until it times out.
        PlayerRun.waitUntil("page $position") { pageList(position)?.adapter?.itemCount?.let { it > 0 } == true }
        return pageList(position)!!
    }

    private fun pageList(position: Int): RecyclerView? {
        val library = home.supportFragmentManager.findFragmentByTag("MainLibrary")!!
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which here equals the
        // position. A page that is not created yet gives null.
        val page = library.childFragmentManager.findFragmentByTag("f$position") ?: return null
        return page.view?.findViewById(R.id.recyclerView)
    }

    private fun rows(list: RecyclerView, id: Int = R.id.trackTitle): List<String> {
        // No window lays the list out, so it is measured and laid out by hand; without this
        // childCount stays 0. Only the children that fit in 5000 pixels are read.
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        // Children that lack a view with the given id are skipped rather than failing.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    private fun detail(): Fragment? = home.supportFragmentManager.findFragmentByTag("DetailFragmentDialog")

    private fun openAndClose(page: Int, row: Int, songs: List<String>) {
        val list = page(page) as RecyclerView
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        // findViewHolderForAdapterPosition needs the layout above. The row index follows the
        // page's order; for example, row 1 on Albums is Second.
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        // The detail list loads after the click, so the wait polls until its adapter has items.
        PlayerRun.waitUntil("the detail page") { (detail()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) > 0 }
        assertEquals(songs, rows(detail()!!.requireView().findViewById(R.id.recyclerView)))
        detail()!!.requireView().findViewById<View>(R.id.back).performClick()
        idle()
        // Back must remove the detail fragment, not just hide it.
        assertNull(detail())
    }

    @Test
    fun libraryHomeListsItsPagesAndOpensAlbumsArtistsGenresAndFolders() {
        // The feed's native ad takes its own slot: the library stays on the main screen.
        PlayerRun.waitUntil("the app feed") { FeedLoader.getAppList().isNotEmpty() }
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        // Seven tabs in this order. The indexes passed to page below depend on it: 1 Songs, 2
        // Artists, 3 Albums, 4 Genres, 5 Folders.
        assertEquals(listOf("Recently added", "Songs", "Artists", "Albums", "Genres", "Folders", "Playlists"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf("Alpha", "Bravo", "Charlie"), rows(page(1) as RecyclerView))
        assertEquals(listOf("First", "Second"), rows(page(3) as RecyclerView, R.id.gridTitle))
        // Album row 1, Second, holds only Charlie.
        openAndClose(3, 1, listOf("Charlie"))
        assertEquals(listOf("Ann", "Bob"), rows(page(2) as RecyclerView, R.id.gridTitle))
        // Artist row 0, Ann, holds Alpha and Bravo.
        openAndClose(2, 0, listOf("Alpha", "Bravo"))
        assertEquals(listOf("Pop", "Rock"), rows(page(4) as RecyclerView, R.id.gridTitle))
        // Genre row 0, Pop, holds Alpha and Charlie; the sorted folders put jazz first, holding
        // Charlie.
        openAndClose(4, 0, listOf("Alpha", "Charlie"))
        assertEquals(listOf("jazz", "rock"), rows(page(5) as RecyclerView, R.id.gridTitle))
        openAndClose(5, 0, listOf("Charlie"))

        val player = PlayerRun.app
        // Pointing the current index at Alpha makes the sheet's album and artist entries refer to
        // Alpha's album First and artist Ann, which both hold Alpha and Bravo.
        player.currentIndex = player.playlist.indexOfFirst { it.title == "Alpha" }
        for ((item, songs) in listOf(StringIds.album to listOf("Alpha", "Bravo"), StringIds.artist to listOf("Alpha", "Bravo"))) {
            val sheet = PlaylistDialogFragment()
            sheet.show(home.supportFragmentManager, "BottomPlayDialog")
            idle()
            sheet.onMenuItemSelected(item)
            // Here the page is a child fragment of the detail dialog, so the wait looks one level
            // deeper than openAndClose does.
            PlayerRun.waitUntil("the queue sheet's page") { (detail()?.childFragmentManager?.fragments?.firstOrNull()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0) > 0 }
            val page = detail()!!.childFragmentManager.fragments.first().requireView()
            assertEquals(songs, rows(page.findViewById(R.id.recyclerView)))
            page.findViewById<View>(R.id.back).performClick()
            idle()
            assertNull(detail())
        }

        // A denied permission, even before a granted one, leaves the first start unrecorded.
        PreferenceStore.put(home, "key_first_init", false)
        // Request code 1 with two results, the denied one listed first.
        home.supportFragmentManager.findFragmentByTag("MainLibrary")!!.onRequestPermissionsResult(1, arrayOf("a", "b"), intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        // The key, seeded false above, must still read false after the mixed result.
        assertEquals(false, PreferenceStore.get(home, "key_first_init", false))
    }

    @Test
    fun songsPagePlaysATappedSongAndItsMoreMenuQueuesCutsAndDeletes() {
        val app = PlayerRun.app
        val list = page(1) as RecyclerView
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        // Row 1 of the title-sorted Songs page is Bravo.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        PlayerRun.waitUntil("Bravo plays") { MusicService.getInstance().isPlaying && app.currentSong?.title == "Bravo" }
        // The playing row takes the theme's colour.
        PlayerRun.waitUntil("Bravo highlighted") { rows(list); list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.trackTitle).currentTextColor == app.getThemeColor(home) }

        fun more(row: Int, item: Int) {
            list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.trackMenu).performClick()
            idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(item)!!.performClick()
            idle()
        }
        // Taking Charlie out of the queue first makes the append visible: after Add to queue,
        // Charlie must be the last entry.
        app.playlist.removeAll { it.title == "Charlie" }
        // Row 2 is Charlie.
        more(2, R.id.moreAddToQueue)
        assertEquals("Charlie", app.playlist.last().title)

        more(0, R.id.moreCut)
        // Cut starts the cutter activity. Robolectric records the intent rather than launching it.
        assertEquals(CutterActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // Delete asks for confirmation in a second dialog, and the positive button confirms.
        more(0, R.id.moreDelete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The list is looked up afresh on each poll instead of reusing list.
        PlayerRun.waitUntil("Alpha gone from the list") { rows(pageList(1)!!) == listOf("Bravo", "Charlie") }
        // The media store itself must no longer hold Alpha, not only the on-screen list.
        val left = home.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf("title"), null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        assertFalse("Alpha" in left)
    }
}
