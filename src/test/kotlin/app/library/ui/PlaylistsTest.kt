/*
 * Drives the Playlists tab, the seventh page of the library home, over three generated songs. It
 * makes, fills, opens, empties, renames, reorders and deletes playlists. It also opens the
 * favourites, recently played and most played pages. The tab is the page fragment tagged f6 inside
 * the MainLibrary fragment. rows lays out its list in a fixed box and reads the item titles. menu
 * opens a row's item menu and picks an entry by its position. Results are checked on screen and in
 * the stored playlists, through MusicProvider and MusicDatabase.
 */
package app.library.ui

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.image.MusicDatabase
import app.image.MusicProvider
import app.music.IntentHelper
import app.music.PlaylistActions
import app.music.PlaylistRepository
import app.res.StringIds
import music.player.equalizer.bass.boost.PlayerRun
import music.player.equalizer.bass.boost.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import res.R
import stubs.media.MediaRun
import java.io.File
import java.time.Duration

/** The playlists tab of the library home and its playlist editing. */
@RunWith(RobolectricTestRunner::class)
class PlaylistsTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var home: HomeActivity

    @Before
    fun start() {
        MediaRun.writeWav(File(folder.root, "a.wav"), 1_000, "Alpha")
        MediaRun.writeWav(File(folder.root, "b.wav"), 2_000, "Bravo")
        MediaRun.writeWav(File(folder.root, "c.wav"), 1_000, "Charlie")
        PlayerRun.setUp(folder.root)
        // The player's database outlives a test: playlists that other tests made go first.
        util.PlaylistHelper.deletePlaylists(PlayerRun.app, PlaylistRepository.getPlaylists(PlayerRun.app).onEach { it.isChecked = true })
        home = PlayerRun.start()
        // Item 6 is the Playlists tab. The wait needs its list to show the two built-in rows.
        home.binding.frameContainer.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(6, false)
        PlayerRun.waitUntil("the playlists tab") { (list()?.adapter?.itemCount ?: 0) >= 2 }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    /**
     * The FragmentStateAdapter tag for position 6; !! fails if the page is not created yet.
     */
    private fun tab(): Fragment = home.supportFragmentManager.findFragmentByTag("MainLibrary")!!.childFragmentManager.findFragmentByTag("f6")!!
    /**
     * runCatching turns a missing fragment into null, so the wait in start can keep polling.
     */
    private fun list(): RecyclerView? = runCatching { tab().view?.findViewById<RecyclerView>(R.id.songRecyclerView) }.getOrNull()
    private fun rows(): List<String> {
        val list = list()!!
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.itemTitle)?.text?.toString() }
    }
    private fun row(name: String): View {
        rows()
        val list = list()!!
        // first throws if no laid-out row has that title.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.itemTitle)?.text == name }
    }
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /** The number on the Playlists card. */
    private fun playlistCount() = tab().requireView().findViewById<TextView>(R.id.titleText).text.toString()
    private fun menu(name: String, item: Int) {
        row(name).findViewById<View>(R.id.itemMenu).performClick()
        idle()
        // Picks a menu entry by its position in the dialog's list. As this test uses them, 1
        // renames, 2 adds songs, 3 removes songs and 4 deletes.
        shadowOf(dialog().listView).performItemClick(item)
        idle()
    }
    private fun editor(): View = (home.supportFragmentManager.findFragmentByTag("OperatingFragmentDialog") as DialogFragment).requireView()
    /**
     * Flattens the songs of every playlist MusicProvider returns into one list of titles, in
     * playlist order.
     */
    private fun songs(): List<String?> = MusicProvider.getPlaylists(home).flatMap { MusicProvider.getPlaylistSongs(home, it.first) }.map { it.title }
    private fun detailSongs(type: Int): List<String> {
        // type is part of the tag, so each kind of detail page is found under its own tag.
        PlayerRun.waitUntil("detail page $type") { home.supportFragmentManager.findFragmentByTag("HomeDetailFragmentDialog$type")?.view != null }
        val detail = home.supportFragmentManager.findFragmentByTag("HomeDetailFragmentDialog$type")!!
        var titles = emptyList<String>()
        PlayerRun.waitUntil("its songs") {
            val list = detail.childFragmentManager.fragments.firstOrNull()?.view?.findViewById<RecyclerView>(R.id.recyclerView)
            // The list is laid out on each poll, because its children appear only after a layout
            // that follows the data.
            list?.measure(0, 0); list?.layout(0, 0, 1000, 5000)
            // titles keeps the last poll's result, so it can still be returned after the page is
            // closed.
            titles = list?.let { l -> (0 until l.childCount).mapNotNull { l.getChildAt(it).findViewById<TextView>(R.id.trackTitle)?.text?.toString() } } ?: emptyList()
            titles.isNotEmpty()
        }
        // The empty placeholder is hidden while songs are listed.
        detail.requireView().findViewById<View>(R.id.group_empty)?.let { assertEquals(View.GONE, it.visibility) }
        detail.requireView().findViewById<View>(R.id.back).performClick()
        idle()
        // Back must remove the detail fragment, not just hide it.
        assertNull(home.supportFragmentManager.findFragmentByTag("HomeDetailFragmentDialog$type"))
        return titles
    }

    @Test
    fun playlistsAreMadeFilledOpenedEmptiedRenamedReorderedAndDeleted() {
        // Only the two built-in rows remain after the clean-up in start.
        assertEquals(listOf("Recently added", "Most played"), rows())
        // A long press is consumed, so lifting the finger opens nothing.
        assertTrue(row("Recently added").performLongClick())
        tab().requireView().findViewById<View>(R.id.menuImage).performClick()
        idle()
        dialog().findViewById<EditText>(R.id.playlistName)!!.setText("Road")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        PlayerRun.waitUntil("Road listed") { rows() == listOf("Recently added", "Most played", "Road") }
        // The card counts only user-made playlists: Road gives 1, not 3.
        PlayerRun.waitUntil("Road counted") { playlistCount() == "1" }

        menu("Road", 2)
        val fill = editor()
        val ticks = fill.findViewById<RecyclerView>(R.id.editRecyclerView)
        ticks.measure(0, 0); ticks.layout(0, 0, 1000, 5000)
        // Ticks rows 0 and 1, Alpha and Bravo.
        ticks.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ticks.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // This button confirms adding the ticked songs, as the next assertion shows.
        fill.findViewById<View>(R.id.deleteRadio).performClick()
        idle()
        assertEquals(listOf("Alpha", "Bravo"), songs())

        row("Road").performClick()
        assertEquals(listOf("Alpha", "Bravo"), detailSongs(9))

        menu("Road", 3)
        val edit = editor()
        val rows = edit.findViewById<RecyclerView>(R.id.editRecyclerView)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 5000)
        // Ticks the first row, Alpha; removing it leaves Bravo.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        edit.findViewById<View>(R.id.removeRadio).performClick()
        idle()
        assertEquals(listOf("Bravo"), songs())

        menu("Road", 1)
        dialog().findViewById<EditText>(R.id.playlistName)!!.setText("Trip")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The renamed playlist, Trip, takes Road's place at the end.
        PlayerRun.waitUntil("Trip listed") { rows().last() == "Trip" }

        MusicProvider.createPlaylist(home, "Zen")
        // Made directly through the provider, Zen appears only after the created broadcast makes
        // the tab reload.
        home.sendBroadcast(IntentHelper.newActionIntent(home, PlaylistActions.of(home).playlistCreatedAction()))
        PlayerRun.waitUntil("Zen listed") { rows().takeLast(2) == listOf("Trip", "Zen") }
        tab().requireView().findViewById<View>(R.id.playingImage).performClick()
        idle()
        // This dialog is a child of the tab fragment, not of the activity.
        val order = (tab().childFragmentManager.findFragmentByTag("OperatingFragmentDialog") as DialogFragment).requireView()
            .findViewById<RecyclerView>(R.id.editRecyclerView)
        order.measure(0, 0); order.layout(0, 0, 1000, 5000)
        // The ItemTouchHelper is the list's first item decoration. Its callback is private, so
        // onMove and the idle state change are called directly in place of a drag.
        val helper = order.getItemDecorationAt(0) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onMove(order, order.findViewHolderForAdapterPosition(0)!!, order.findViewHolderForAdapterPosition(1)!!)
        // The move is followed by the drop, the idle state, before the stored order is checked:
        // Zen now comes before Trip.
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE)
        assertEquals(listOf("Zen", "Trip"), MusicProvider.getPlaylists(home).map { it.second })

        menu("Trip", 4)
        // The count drops back to 1, since Zen remains.
        PlayerRun.waitUntil("Trip deleted") { "Trip" !in rows() && playlistCount() == "1" }

        // A playlist made from the queue sheet's "add to playlist" shows on the tab at once.
        val sheet = PlaylistDialogFragment()
        sheet.show(home.supportFragmentManager, "BottomPlayDialog")
        idle()
        sheet.onMenuItemSelected(StringIds.addToPlaylist)
        idle()
        // Entry 0 of the add-to-playlist list opens the new-playlist dialog with its name field.
        dialog().listView.performItemClick(null, 0, 0)
        idle()
        (dialog().findViewById<android.view.ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText("Mix")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The count is 2 now: Zen and Mix.
        PlayerRun.waitUntil("Mix listed and counted") { "Mix" in rows() && playlistCount() == "2" }
    }

    /** Plays the song until it has been played to its end [times] times (the service repeats one song). */
    private fun playThrough(title: String, times: Int) {
        val app = PlayerRun.app
        app.currentIndex = app.playlist.indexOfFirst { it.title == title }
        home.sendBroadcast(IntentHelper.newActionIntent(home, PlaylistActions.of(home).playAction))
        val id = app.currentSong.id.toString()
        // Polls every 100 ms until the play_count table holds exactly that count for the song.
        PlayerRun.waitUntil("$title played $times times", step = 100) {
            MusicDatabase.ids(home, "SELECT count FROM play_count WHERE song_id = ?", id) == listOf(times.toLong())
        }
    }

    @Test
    fun favouritesRecentlyPlayedAndMostPlayedOpenWithTheirSongs() {
        val bravo = MusicProvider.getAllSongs(home).first { it.title == "Bravo" }.id
        // Toggled only when not already a favourite, because the database may carry state from
        // earlier tests.
        if (!PlaylistRepository.isFavorite(home, bravo)) PlaylistRepository.toggleFavorite(home, bravo)
        tab().requireView().findViewById<View>(R.id.artworkLayout).performClick()
        assertEquals(listOf("Bravo"), detailSongs(7))
        // Set before playThrough, which counts on the service repeating one song.
        PlayerRun.app.setPlayMode(3)
        playThrough("Bravo", 2)
        playThrough("Alpha", 1)
        // Pausing stops further plays from raising the counts before the pages are read.
        home.sendBroadcast(IntentHelper.newActionIntent(home, PlaylistActions.of(home).pauseAction))
        tab().requireView().findViewById<View>(R.id.dividerLayout).performClick()
        // Recently played lists Alpha, played last, before Bravo.
        assertEquals(listOf("Alpha", "Bravo"), detailSongs(0))
        tab().requireView().findViewById<View>(R.id.infoLayout).performClick()
        // Most played lists Bravo, played twice, before Alpha, played once.
        assertEquals(listOf("Bravo", "Alpha"), detailSongs(11))
    }
}
