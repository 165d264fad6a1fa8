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
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** A run's media: two WAV files in a folder come back from MediaStore and play for their length. */
@RunWith(RobolectricTestRunner::class)
class MediaRunTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun filledFolderIsQueriedAndPlayed() {
        val dir = folder.newFolder("Road Trip")
        // 8 kHz mono 16-bit: 16000 bytes a second.
        wav(File(dir, "morning.wav"), 4800, null)
        wav(File(dir, "b.wav"), 8000, "Evening")
        MediaRun.register(dir)

        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val rows = resolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            arrayOf("_id", "title", "album", "duration", "_data"),
            "duration >= ? AND album = ?", arrayOf("100", "Road Trip"), "title_key DESC"
        )!!.use { c -> generateSequence { if (c.moveToNext()) c else null }.map { it.getString(1) to it.getInt(3) }.toList() }
        assertEquals(listOf("morning" to 300, "Evening" to 500), rows)

        val player = MediaPlayer()
        player.setDataSource(File(dir, "b.wav").path)
        player.prepare()
        assertEquals(500, player.duration)
    }

    private fun wav(file: File, dataBytes: Int, title: String?) {
        val info = ByteArrayOutputStream()
        if (title != null) {
            val text = (title + "\u0000").toByteArray().let { if (it.size % 2 == 1) it + 0 else it }
            info.write("INFO".toByteArray())
            info.write("INAM".toByteArray()); info.write(le(text.size)); info.write(text)
        }
        val list = if (title != null) "LIST".toByteArray() + le(info.size()) + info.toByteArray() else ByteArray(0)
        val fmt = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16).array()
        val body = "WAVE".toByteArray() + "fmt ".toByteArray() + le(16) + fmt + list +
            "data".toByteArray() + le(dataBytes) + ByteArray(dataBytes)
        file.writeBytes("RIFF".toByteArray() + le(body.size) + body)
    }

    private fun le(v: Int) = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array()
}
