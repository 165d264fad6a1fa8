/*
 * Writes an MP4 and a WAV file into a "Clips" folder, registers the folder with MediaStore and
 * runs the repository's scan. It then queries the videos of that folder by its path. Only the MP4
 * comes back, with its title taken without the extension, its 3000 ms duration and the folder's
 * name. The scan's LiveData reports a null error on success.
 */
package app.video

import android.app.Application
import androidx.lifecycle.LiveData
import app.entity.Video
import music.player.equalizer.bass.boost.PlayerRun
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.media.MediaRun
import java.io.File

/** The video store: a scan takes MediaStore's videos into its database, and its queries give them back. */
@RunWith(RobolectricTestRunner::class)
class VideoRepositoryTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun scannedVideoIsQueriedByFolder() {
        val dir = folder.newFolder("Clips")
        MediaRun.writeMp4(File(dir, "beach.mp4"), 3000)
        // The WAV file in the same folder checks that the scan takes only videos.
        MediaRun.writeWav(File(dir, "song.wav"), 200, null)
        MediaRun.register(dir)
        val repository = VideoRepository.getInstance(RuntimeEnvironment.getApplication() as Application)

        var scanned = false
        // The flag turns true only when the scan emits a null error.
        repository.scanVideos().observeForever { error -> scanned = error == null }
        PlayerRun.waitUntil("the scan") { scanned }

        var videos: List<Video>? = null
        repository.getFolderVideos(dir.path, "title", true, false).observeForever { videos = it }
        PlayerRun.waitUntil("the folder's videos") { videos != null }
        assertEquals(listOf("beach" to 3000L), videos!!.map { it.title to it.duration })
        assertEquals("Clips", videos!![0].folderName)
    }
}
