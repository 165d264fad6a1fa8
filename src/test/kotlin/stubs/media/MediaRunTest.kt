package stubs.media

import android.media.MediaPlayer
import android.provider.MediaStore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** A run's media: two WAV files in a folder come back from MediaStore and play for their length. */
@RunWith(RobolectricTestRunner::class)
class MediaRunTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun filledFolderIsQueriedAndPlayed() {
        val dir = folder.newFolder("Road Trip")
        // 8 kHz mono 16-bit: 16000 bytes a second.
        MediaRun.writeWav(File(dir, "morning.wav"), 300, null)
        // 500 ms gives 500 × 16 = 8000 data bytes, and the title goes into an INFO chunk, which
        // the first file lacks.
        MediaRun.writeWav(File(dir, "b.wav"), 500, "Evening")
        MediaRun.register(dir)

        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // Both rows pass duration >= 100 (300 and 500), and descending title_key is expected to
        // put "morning" ahead of "Evening".
        val rows = resolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            arrayOf("_id", "title", "album", "duration", "_data"),
            "duration >= ? AND album = ?", arrayOf("100", "Road Trip"), "title_key DESC"
        )!!.use { c -> generateSequence { if (c.moveToNext()) c else null }.map { it.getString(1) to it.getInt(3) }.toList() }
        assertEquals(listOf("morning" to 300, "Evening" to 500), rows)

        val player = MediaPlayer()
        player.setDataSource(File(dir, "b.wav").path)
        // The duration comes from the info that register stored for this path: 500 ms.
        player.prepare()
        assertEquals(500, player.duration)
    }
}
