/*
 * Opens the audio cutter from a Song holding only a title and a path, and works through its view
 * model. open() sets up PlayerRun on the file's folder, starts the cutter from a plain activity
 * and builds CutterActivity from the captured intent. It keeps the controller so a test can
 * recreate the activity, and returns the activity with its view model. One test cuts the middle
 * second out of a three-second WAV and across a recreate finds the cut in MediaStore; the other
 * feeds an MP4 and expects a refusal.
 */
package com.fenvaro.basscutter

import android.app.Activity
import android.content.DialogInterface
import android.provider.MediaStore
import androidx.lifecycle.ViewModelProvider
import app.music.CutterLauncher
import model.Song
import music.player.equalizer.bass.boost.PlayerRun
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.media.MediaRun
import viewmodel.CutterViewModel
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CutterTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * The controller is kept in a field so a test can recreate the activity.
     */
    private lateinit var controller: ActivityController<CutterActivity>

    private fun open(file: File): Pair<CutterActivity, CutterViewModel> {
        PlayerRun.setUp(file.parentFile)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CutterLauncher.launchCutter(host, Song().apply { title = file.nameWithoutExtension; path = file.path })
        controller = Robolectric.buildActivity(CutterActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val cutter = controller.get()
        return cutter to ViewModelProvider(cutter)[CutterViewModel::class.java]
    }

    @Test
    fun cutsThreeSecondsOfWavToOneAndListsIt() {
        val (_, model) = open(tmp.newFolder("music").resolve("song.wav").also { MediaRun.writeWav(it, 3000, "song") })
        // The file is loaded once the view model reports its full 3000 ms.
        PlayerRun.waitUntil("the wav loads") { model.totalDuration() == 3000 }
        model.setStartTime(1000)
        model.setEndTime(2000)
        // A rotation keeps the markers.
        val cutter = controller.recreate().get()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        // model is the reference taken before the recreate; this still works because
        // ViewModelProvider returns the same ViewModel across a configuration change.
        assertEquals(1000, model.startPosition())
        assertEquals(2000, model.endPosition())
        // Save opens a confirmation dialog, and OK writes the cut.
        cutter.findViewById<android.view.View>(res.R.id.save_button).performClick()
        val save = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var path: String? = null
        // The source file and the cut are both titled "song", so the last matching row is read and
        // the wait ends only when its path contains "Cutter".
        PlayerRun.waitUntil("the cut is listed") {
            cutter.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns.DATA),
                "${MediaStore.MediaColumns.TITLE} = ?", arrayOf("song"), null)!!.use { c -> if (c.moveToLast()) path = c.getString(0) }
            path?.contains("Cutter") == true
        }
        val cut = CutterViewModel.readWav(File(path!!))!!
        // The cut spans 2000 - 1000 = 1000 ms, which readWav's frame count has to convert back to.
        assertEquals(1000, cut.millis(cut.frames))
    }

    @Test
    fun refusesAnythingButWav() {
        // An MP4 is refused with this exact toast, and the model's duration stays 0 because
        // nothing was loaded.
        val (_, model) = open(tmp.newFolder("video").resolve("clip.mp4").also { MediaRun.writeMp4(it, 3000) })
        PlayerRun.waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Only 16-bit PCM WAV files can be cut.", ShadowToast.getTextOfLatestToast())
        assertEquals(0, model.totalDuration())
    }
}
