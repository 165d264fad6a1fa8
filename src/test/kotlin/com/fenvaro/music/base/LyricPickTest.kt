/*
 * Sets up a playing song from a WAV titled Alpha and writes two .lrc files into the external
 * Lyrics folder. It then drives AllLyricActivity: its list first finds both files, and a search
 * for "ALPHA" narrows the list to the file whose name contains alpha. Tapping that row closes the
 * screen and makes the file's lines the song's lyrics, read back through LyricLoader.
 */
package com.fenvaro.music.base

import android.os.Environment
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.music.base.ui.activity.AllLyricActivity
import lyric.LyricLoader
import music.player.equalizer.bass.boost.PlayerRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import res.R
import stubs.media.MediaRun
import java.io.File

/** A lyric file on the device is found, searched and picked for the playing song. */
@RunWith(RobolectricTestRunner::class)
class LyricPickTest {
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun pickedLyricFileBecomesThePlayingSongsLyric() {
        MediaRun.writeWav(File(folder.root, "a.wav"), 30_000, "Alpha")
        PlayerRun.setUp(folder.root)
        PlayerRun.service()
        val lyrics = File(Environment.getExternalStorageDirectory(), "Lyrics").apply { mkdirs() }
        // The lines are written out of time order; the loaded result comes back sorted by time,
        // with 00:01.50 read as 1500 ms.
        File(lyrics, "alpha live.lrc").writeText("[00:03.00]second\n[00:01.50]first\n")
        File(lyrics, "other.lrc").writeText("[00:01.00]other\n")

        val activity = Robolectric.buildActivity(AllLyricActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        PlayerRun.waitUntil("the lyric files") { list.adapter?.itemCount == 2 }
        // The query is upper case while the file name is lower case, so the match ignores case;
        // "other.lrc" drops out.
        activity.findViewById<EditText>(R.id.search_bar).setText("ALPHA")
        PlayerRun.waitUntil("the search") { list.adapter?.itemCount == 1 }
        // The RecyclerView is measured and laid out by hand so that a view holder exists at
        // position 0 to be clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        assertTrue(activity.isFinishing)
        assertEquals(listOf(1500L to "first", 3000L to "second"), LyricLoader.loadAll().map { it.time to it.text })
    }
}
