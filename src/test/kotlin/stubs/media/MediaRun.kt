package stubs.media

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Sets a run's media up: registers the MediaStore stand-in for the "media" authority, fills it from
 * the folder that the user names, and tells Robolectric's MediaPlayer and MediaMetadataRetriever
 * the facts of each file, under its path, its file URI and its content URI.
 */
object MediaRun {
    @JvmStatic
    @JvmOverloads
    fun register(folder: File, context: Context = RuntimeEnvironment.getApplication()): List<FilledMedia> {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        val filled = MediaFolderFiller.fill(context.contentResolver, folder)
        for (media in filled) {
            val facts = media.facts
            val info = ShadowMediaPlayer.MediaInfo(facts.durationMs.toInt(), 0)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(facts.file.path), info)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(facts.file)), info)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, media.uri), info)
            val path = facts.file.path
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, facts.durationMs.toString())
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, facts.mimeType)
            facts.title?.let { ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, it) }
            facts.artist?.let { ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, it) }
            facts.album?.let { ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, it) }
        }
        return filled
    }

    /** Writes a real WAV file of silence, 8 kHz 16-bit mono, with INFO title, artist, album and genre when given. */
    @JvmStatic
    fun writeWav(file: File, millis: Int, title: String?, artist: String? = null, album: String? = null, genre: String? = null) {
        val dataBytes = millis * 16
        val info = ByteArrayOutputStream()
        if (title != null) {
            info.write("INFO".toByteArray())
            for ((key, value) in listOf("INAM" to title, "IART" to artist, "IPRD" to album, "IGNR" to genre)) {
                val text = (value ?: continue).plus("\u0000").toByteArray().let { if (it.size % 2 == 1) it + 0 else it }
                info.write(key.toByteArray()); info.write(le(text.size)); info.write(text)
            }
        }
        val list = if (title != null) "LIST".toByteArray() + le(info.size()) + info.toByteArray() else ByteArray(0)
        val fmt = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16).array()
        val body = "WAVE".toByteArray() + "fmt ".toByteArray() + le(16) + fmt + list +
            "data".toByteArray() + le(dataBytes) + ByteArray(dataBytes)
        file.writeBytes("RIFF".toByteArray() + le(body.size) + body)
    }

    /** Writes a minimal MP4: an 'ftyp' box and a 'moov' box whose 'mvhd' gives [millis] as the length. */
    @JvmStatic
    fun writeMp4(file: File, millis: Int) {
        fun box(type: String, body: ByteArray) = ByteBuffer.allocate(4).putInt(8 + body.size).array() + type.toByteArray() + body
        // Version 0: version and flags, creation and modification times, timescale, duration, 80 more bytes.
        val mvhd = ByteBuffer.allocate(100).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(millis).array()
        file.writeBytes(box("ftyp", "isom".toByteArray() + ByteArray(4) + "isom".toByteArray()) + box("moov", box("mvhd", mvhd)))
    }

    private fun le(v: Int) = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array()
}
