/*
 * Opens LibraryActivity with an optional "music_page" extra and checks which of its seven tabs the
 * pager starts on. It then works through the genres page, the PlayControlBar and the search
 * dialog, using two WAVs in a rock folder. Playback goes through MusicService's single instance.
 * The next song's lyric is served by LyricServerStandIn, whose URL is stored in PreferenceStore
 * before the bar is pressed. The shadow MediaController is fed metadata by hand so the bar's title
 * and artist update, and the helpers at the end walk view trees to reach the dialog's EditText and
 * ListView.
 */
package com.fenvaro.musiclib.activity

import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.image.MusicProvider
import com.fenvaro.musiclib.service.MusicService
import com.fenvaro.musiclib.view.PlayControlBar
import com.google.android.material.tabs.TabLayout
import fragment.SearchDialog
import music.player.equalizer.bass.boost.PlayerRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import prefs.PreferenceStore
import res.R
import stubs.lyric.LyricServerStandIn
import stubs.media.MediaRun
import java.io.File
import java.time.Duration

/** The library screen, started by an intent that may name its page: tabs, pages, genres, play bar, search. */
@RunWith(RobolectricTestRunner::class)
class LibraryActivityTest {
    @get:Rule val folder = TemporaryFolder()
    /**
     * A getter rather than a stored value, so the instance is looked up on each use, after
     * PlayerRun.service() has started the service.
     */
    private val service get() = MusicService.getInstance()

    private fun open(page: String?): LibraryActivity {
        val intent = Intent(PlayerRun.app, LibraryActivity::class.java)
        // A null page leaves the extra out, and the screen then opens on page 0.
        page?.let { intent.putExtra("music_page", it) }
        return Robolectric.buildActivity(LibraryActivity::class.java, intent).setup().get()
    }

    private fun LibraryActivity.pager() = findViewById<ViewPager>(R.id.viewPager)
    /**
     * Runs the main looper's posted work over half a second of shadow time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun tabsPagesBarSearchAndDetail() {
        val rock = File(folder.root, "rock").apply { mkdirs() }
        MediaRun.writeWav(File(rock, "a.wav"), 30_000, "Alpha Song", "Ann", "First", "Rock")
        MediaRun.writeWav(File(rock, "b.wav"), 20_000, "Bravo", "Bob", "Second", "Jazz")
        PlayerRun.setUp(folder.root)
        PlayerRun.service()

        val screen = open("artist")
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(7, tabs.tabCount)
        // "artist" opens page 2 and "album" page 3, while "track" and a missing extra both open
        // page 0.
        assertEquals(2, screen.pager().currentItem)
        assertEquals(3, open("album").pager().currentItem)
        tabs.getTabAt(4)!!.select()
        assertEquals(4, screen.pager().currentItem)
        // The genres page lists the media's genres.
        val genres = screen.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:4")!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The genres come back sorted, Jazz before Rock, although the Rock song was written first.
        PlayerRun.waitUntil("the genres") { genres.titles() == listOf("Jazz", "Rock") }
        screen.pager().currentItem = 0
        assertEquals(0, open("track").pager().currentItem)
        assertEquals(0, open(null).pager().currentItem)

        // The bar plays and skips through the session and shows the playing song; the next song's
        // lyric is downloaded meanwhile, and the screen stays open.
        val lyrics = folder.newFolder("server").apply { File(this, "Bravo.lrc").writeText("[00:01.00]Bravo\n") }
        val server = LyricServerStandIn(lyrics)
        LyricServerStandIn.trust()
        // Sets the JVM-wide http.agent property, which java.net's HttpURLConnection uses as its
        // default User-Agent.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        // The lyric download reads its server address from this preference, so the value is stored
        // before playback starts.
        PreferenceStore.put(screen, "lyric_server_url", server.url)
        val bar = screen.findViewById<PlayControlBar>(R.id.playControlBar)
        bar.playPauseButton.performClick()
        PlayerRun.waitUntil("playback") { service.isPlaying }
        bar.nextButton.performClick()
        // Waiting on both isPlaying and the title makes sure the skip has landed and playback has
        // resumed on Bravo.
        PlayerRun.waitUntil("the next song") { service.isPlaying && service.mLastMusic?.title == "Bravo" }
        PlayerRun.waitUntil("the downloaded lyric") { File(MusicProvider.getLyricDir(), "Bravo.lrc").exists() }
        server.stop()
        idle()
        assertFalse(screen.isFinishing)
        // The compat controller wraps a framework MediaController, whose Robolectric shadow can
        // both set and announce metadata.
        val controller = MediaControllerCompat.getMediaController(screen).mediaController as MediaController
        val metadata = MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Bravo")
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "Bob").build().mediaMetadata as MediaMetadata
        shadowOf(controller).setMetadata(metadata)
        // setMetadata only stores the value; executeOnMetadataChanged calls the registered
        // callbacks, and that is what updates the bar.
        shadowOf(controller).executeOnMetadataChanged(metadata)
        idle()
        assertEquals("Bravo", bar.titleView.text.toString())
        assertEquals("Bob", bar.artistView.text.toString())

        // Search finds a song by a word of its title and plays it.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.actionSearch))
        idle()
        val search = screen.supportFragmentManager.findFragmentByTag("SearchFragmentDialog") as SearchDialog
        val dialog = search.dialog as AlertDialog
        val input = (dialog.window!!.decorView as View).findEditText()!!
        // "song" matches "Alpha Song" by a word of its title and does not match "Bravo", hence
        // exactly one result.
        input.setText("song")
        val results = dialog.window!!.decorView.findList()!!
        assertEquals(1, results.adapter.count)
        // performItemClick with a null view and position 0 runs the list's item-click listener for
        // the first result.
        results.performItemClick(null, 0, 0)
        PlayerRun.waitUntil("the found song") { service.isPlaying && service.mLastMusic?.title == "Alpha Song" }
    }

    private fun RecyclerView.titles(): List<String> {
        // Laid out in a tall frame so every item gets a child view whose title can be read.
        measure(0, 0); layout(0, 0, 1000, 5000)
        // mapNotNull skips children that have no R.id.gridTitle view or no text.
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(R.id.gridTitle)?.text?.toString() }
    }
    /**
     * Depth-first search that returns the first EditText in the tree, or null when a leaf view is
     * not one; findList below does the same for ListView.
     */
    private fun View.findEditText(): EditText? = this as? EditText ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findEditText() } }
    private fun View.findList(): ListView? = this as? ListView ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findList() } }
}
