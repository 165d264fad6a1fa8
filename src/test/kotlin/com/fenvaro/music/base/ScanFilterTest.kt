/*
 * Writes a 5 s and a 15 s WAV, then picks a minimum duration from the popup's NumberPicker on
 * ScanFilterMusicActivity and starts a scan. The scan's result reaches both MusicRepository's play
 * queue and the app's music queue. The result screen, built from the intent the scan screen
 * started, reports the count and the limit.
 */
package com.fenvaro.music.base

import android.widget.NumberPicker
import android.widget.TextView
import app.music.MusicRepository
import com.fenvaro.music.base.ui.activity.ScanFilterFolderActivity
import com.fenvaro.music.base.ui.activity.ScanFilterMusicActivity
import model.Song
import music.player.equalizer.bass.boost.PlayerRun
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.media.MediaRun
import java.io.File

/** A minimum duration picked on the scan screen leaves the shorter song out of the library. */
@RunWith(RobolectricTestRunner::class)
class ScanFilterTest {
    @get:Rule val folder = TemporaryFolder()

    @Test
    fun scanLeavesOutShorterSongs() {
        MediaRun.writeWav(File(folder.root, "short.wav"), 5_000, "Short")
        MediaRun.writeWav(File(folder.root, "long.wav"), 15_000, "Long")
        PlayerRun.setUp(folder.root)
        val scan = Robolectric.buildActivity(ScanFilterMusicActivity::class.java).setup().get()

        scan.findViewById<TextView>(R.id.duration).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // Picker value 1 means 10 s, as the label check below confirms; the 5 s song is under that
        // limit and the 15 s song over it.
        popup.findViewById<NumberPicker>(R.id.duration_picker).value = 1  // 10 s
        popup.findViewById<TextView>(R.id.duration_ok).performClick()
        assertEquals("10s", scan.findViewById<TextView>(R.id.duration).text.toString())

        scan.findViewById<TextView>(R.id.start_scan).performClick()
        // The start of the result screen marks the end of the scan, so both queues are read only
        // after it.
        PlayerRun.waitUntil("the result screen") { shadowOf(scan).peekNextStartedActivity() != null }

        assertEquals(listOf("Long"), MusicRepository.getPlayQueueAll(scan).map { it.title })
        assertEquals(listOf("Long"), PlayerRun.app.musicQueue.getAllSongs().map { (it as Song).title })
        // The result activity is built from the intent the scan screen started, so it gets
        // whatever extras the scan put there.
        val result = Robolectric.buildActivity(ScanFilterFolderActivity::class.java, shadowOf(scan).nextStartedActivity).setup().get()
        assertEquals("1 songs found (at least 10 s)", result.findViewById<TextView>(R.id.scan_result).text.toString())
    }
}
