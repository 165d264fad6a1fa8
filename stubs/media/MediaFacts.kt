// Stand-in part: what the device's media scanner reads from a media file (length, tags, frame size)
// for the MediaStore stand-in. It asks MediaMetadataRetriever first; Robolectric's cannot decode a
// file, so what it leaves unanswered is read here from the file's own headers: WAV (RIFF and its
// INFO list), MP3 (ID3v2 tags, Xing/VBRI or constant-bitrate length), FLAC (STREAMINFO and Vorbis
// comments), Ogg (last granule position) and MP4/M4A (mvhd, tkhd and the iTunes item list).
package stubs.media

import android.media.MediaMetadataRetriever
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

class MediaFacts(val file: File, val mimeType: String) {
    var durationMs = 0L
    var title: String? = null
    var artist: String? = null
    var album: String? = null
    var year: Int? = null
    var track: Int? = null
    var genre: String? = null
    var width = 0
    var height = 0

    companion object {
        /** The facts of [file], or null when its extension is neither audio nor video. */
        fun read(file: File): MediaFacts? {
            val facts = MediaFacts(file, MediaStoreProvider.mimeTypeOf(file.name) ?: return null)
            try {
                RandomAccessFile(file, "r").use { Headers(it, facts).read() }
            } catch (e: IOException) {
                // A cut-short file keeps what was read before its end.
            }
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.path)
                fun key(k: Int) = retriever.extractMetadata(k)
                key(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.let { facts.durationMs = it }
                key(MediaMetadataRetriever.METADATA_KEY_TITLE)?.let { facts.title = it }
                key(MediaMetadataRetriever.METADATA_KEY_ARTIST)?.let { facts.artist = it }
                key(MediaMetadataRetriever.METADATA_KEY_ALBUM)?.let { facts.album = it }
                key(MediaMetadataRetriever.METADATA_KEY_YEAR)?.toIntOrNull()?.let { facts.year = it }
                // Only the track number is kept. MediaStore documents its TRACK column as also
                // holding the disc number, as 1xxx, 2xxx and so on, which rows filled from these
                // facts never carry.
                key(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER)?.let { facts.track = leadingInt(it) }
                key(MediaMetadataRetriever.METADATA_KEY_GENRE)?.let { facts.genre = it }
                key(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()?.let { facts.width = it }
                key(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()?.let { facts.height = it }
            } catch (e: RuntimeException) {
                // A file that the retriever cannot open keeps what its headers gave.
            } finally {
                retriever.release()
            }
            return facts
        }

        /** "3/12" or "2004-05-01" gives 3 or 2004. */
        private fun leadingInt(text: String): Int? = text.trim().takeWhile { it.isDigit() }.toIntOrNull()
    }

    private class Headers(val f: RandomAccessFile, val facts: MediaFacts) {
        fun read() {
            val head = ByteArray(12)
            if (f.length() < head.size) return
            f.readFully(head)
            val magic = String(head, Charsets.ISO_8859_1)
            // Other types that the MIME table admits, such as AMR, Matroska, WebM, AVI or MPEG-TS,
            // match no case here. They keep a zero length and no tags unless the retriever
            // answers, while a device's decoders give at least AMR, Matroska and WebM their
            // length.
            when {
                magic.startsWith("RIFF") && magic.substring(8) == "WAVE" -> wav()
                magic.startsWith("ID3") || (head[0] == 0xFF.toByte() && head[1].toInt() and 0xE0 == 0xE0) -> mp3()
                magic.startsWith("fLaC") -> flac()
                magic.startsWith("OggS") -> ogg()
                magic.substring(4, 8) == "ftyp" -> mp4Boxes(0, f.length(), "")
            }
        }

        private fun ascii(n: Int): String = ByteArray(n).also { f.readFully(it) }.toString(Charsets.ISO_8859_1)
        private fun le32(): Long = (0 until 4).fold(0L) { v, i -> v or (f.read().toLong() shl (8 * i)) }
        private fun le64(): Long = le32() or (le32() shl 32)
        private fun be(n: Int): Long = (0 until n).fold(0L) { v, _ -> (v shl 8) or f.read().toLong() }
        private fun syncSafe(): Long = (0 until 4).fold(0L) { v, _ -> (v shl 7) or (f.read().toLong() and 0x7F) }
        private fun bytes(n: Long): ByteArray = ByteArray(n.coerceIn(0, 1 shl 20).toInt()).also { f.readFully(it) }

        private fun tag(key: String, value: String) {
            val text = value.trimEnd('\u0000').substringBefore('\u0000').trim()
            if (text.isEmpty()) return
            when (key) {
                "TITLE" -> facts.title = text
                "ARTIST" -> facts.artist = text
                "ALBUM" -> facts.album = text
                "YEAR" -> facts.year = leadingInt(text)
                "TRACK" -> facts.track = leadingInt(text)
                "GENRE" -> facts.genre = text
            }
        }

        private fun wav() {
            var pos = 12L
            var byteRate = 0L
            while (pos + 8 <= f.length()) {
                f.seek(pos)
                val id = ascii(4)
                val size = le32()
                when (id) {
                    "fmt " -> { f.skipBytes(8); byteRate = le32() }
                    "data" -> if (byteRate > 0) facts.durationMs = minOf(size, f.length() - pos - 8) * 1000 / byteRate
                    "LIST" -> if (ascii(4) == "INFO") {
                        var p = pos + 12
                        while (p + 8 <= pos + 8 + size) {
                            f.seek(p)
                            val key = ascii(4)
                            val n = le32()
                            WAV_KEYS[key]?.let { tag(it, bytes(n).toString(Charsets.ISO_8859_1)) }
                            p += 8 + n + (n and 1)
                        }
                    }
                }
                pos += 8 + size + (size and 1)
            }
        }

        private fun mp3() {
            f.seek(0)
            var audioStart = 0L
            if (ascii(3) == "ID3") {
                val major = f.read()
                f.read()
                val flags = f.read()
                val end = 10 + syncSafe()
                audioStart = end + if (flags and 0x10 != 0) 10 else 0
                id3Frames(major, end)
            }
            // Only an ID3v2 tag at the start of the file is read; a device's MP3 retriever also
            // reads an ID3v1 tag at the end of the file.
            mpegLength(audioStart)
        }

        private fun id3Frames(major: Int, end: Long) {
            val idLength = if (major == 2) 3 else 4
            var pos = 10L
            while (pos + 2 * idLength <= end) {
                f.seek(pos)
                val id = ascii(idLength)
                if (id[0] == '\u0000') return
                val size = when (major) { 2 -> be(3); 3 -> be(4); else -> syncSafe() }
                if (major != 2) f.skipBytes(2)
                val header = if (major == 2) 6 else 10
                val key = ID3_KEYS[id]
                if (key != null && size > 1) tag(key, id3Text(bytes(size)))
                pos += header + size
            }
        }

        private fun id3Text(body: ByteArray): String {
            val charset = when (body[0].toInt()) {
                1 -> Charsets.UTF_16
                2 -> Charsets.UTF_16BE
                3 -> Charsets.UTF_8
                else -> Charsets.ISO_8859_1
            }
            return String(body, 1, body.size - 1, charset)
        }

        /** Length of MPEG audio layer III: from a Xing/Info or VBRI frame count, else from the bitrate. */
        private fun mpegLength(audioStart: Long) {
            f.seek(audioStart)
            val window = bytes(minOf(65536L, f.length() - audioStart))
            for (i in 0 until window.size - 4) {
                val h = (0 until 4).fold(0L) { v, k -> (v shl 8) or (window[i + k].toLong() and 0xFF) }
                if (h shr 21 != 0x7FFL) continue
                val version = (h shr 19 and 3).toInt()
                val bitrateIndex = (h shr 12 and 15).toInt()
                val rateIndex = (h shr 10 and 3).toInt()
                if (version == 1 || (h shr 17 and 3) != 1L || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) continue
                val mpeg1 = version == 3
                val sampleRate = intArrayOf(44100, 48000, 32000)[rateIndex] shr (if (mpeg1) 0 else if (version == 2) 1 else 2)
                val kbps = (if (mpeg1) MPEG1_KBPS else MPEG2_KBPS)[bitrateIndex]
                val samplesPerFrame = if (mpeg1) 1152 else 576
                val mono = (h shr 6 and 3) == 3L
                val frameStart = audioStart + i
                f.seek(frameStart + 4 + if (mpeg1) (if (mono) 17 else 32) else (if (mono) 9 else 17))
                val xing = ascii(4)
                var frames = if ((xing == "Xing" || xing == "Info") && be(4) and 1 != 0L) be(4) else -1
                if (frames < 0) {
                    f.seek(frameStart + 36)
                    if (ascii(4) == "VBRI") { f.skipBytes(10); frames = be(4) }
                }
                facts.durationMs = if (frames >= 0) frames * samplesPerFrame * 1000 / sampleRate
                else (f.length() - frameStart) * 8 / kbps
                return
            }
        }

        private fun flac() {
            var pos = 4L
            do {
                f.seek(pos)
                val header = f.read()
                val length = be(3)
                when (header and 0x7F) {
                    0 -> {
                        f.skipBytes(10)
                        val v = be(8)
                        val sampleRate = v ushr 44
                        if (sampleRate > 0) facts.durationMs = (v and 0xFFFFFFFFFL) * 1000 / sampleRate
                    }
                    4 -> vorbisComment()
                }
                pos += 4 + length
            } while (header and 0x80 == 0 && pos < f.length())
        }

        private fun vorbisComment() {
            f.skipBytes(le32().toInt())
            repeat(le32().toInt()) {
                val entry = bytes(le32()).toString(Charsets.UTF_8)
                val key = entry.substringBefore('=').uppercase()
                tag(if (key == "DATE") "YEAR" else if (key == "TRACKNUMBER") "TRACK" else key, entry.substringAfter('='))
            }
        }

        private fun ogg() {
            f.seek(0)
            val start = bytes(minOf(65536L, f.length())).toString(Charsets.ISO_8859_1)
            val vorbis = start.indexOf("\u0001vorbis")
            val sampleRate = if (vorbis >= 0) { f.seek(vorbis + 12L); le32() } else if (start.contains("OpusHead")) 48000L else 0L
            val comment = maxOf(start.indexOf("\u0003vorbis").let { if (it < 0) -1 else it + 7 }, start.indexOf("OpusTags").let { if (it < 0) -1 else it + 8 })
            val tailStart = maxOf(0L, f.length() - 65536)
            f.seek(tailStart)
            val tail = bytes(f.length() - tailStart).toString(Charsets.ISO_8859_1)
            val last = tail.lastIndexOf("OggS")
            if (last >= 0 && sampleRate > 0) { f.seek(tailStart + last + 6); facts.durationMs = le64() * 1000 / sampleRate }
            if (comment >= 0) { f.seek(comment.toLong()); vorbisComment() }
        }

        private fun mp4Boxes(start: Long, end: Long, parent: String) {
            var pos = start
            while (pos + 8 <= end) {
                f.seek(pos)
                var size = be(4)
                val type = ascii(4)
                var header = 8L
                if (size == 1L) { size = be(8); header = 16 } else if (size == 0L) size = end - pos
                if (size < header) return
                val body = pos + header
                when {
                    type == "moov" || type == "trak" || type == "udta" || type == "ilst" -> mp4Boxes(body, pos + size, type)
                    type == "meta" -> mp4Boxes(body + 4, pos + size, type)
                    type == "mvhd" -> {
                        val v1 = f.read() == 1
                        f.skipBytes(if (v1) 19 else 11)
                        val timescale = be(4)
                        val duration = be(if (v1) 8 else 4)
                        if (timescale > 0) facts.durationMs = duration * 1000 / timescale
                    }
                    type == "tkhd" -> {
                        f.skipBytes(if (f.read() == 1) 3 + 32 else 3 + 20)
                        f.skipBytes(8 + 8 + 36)
                        facts.width = maxOf(facts.width, (be(4) shr 16).toInt())
                        facts.height = maxOf(facts.height, (be(4) shr 16).toInt())
                    }
                    parent == "ilst" -> ilstItem(type, body, pos + size)
                }
                pos += size
            }
        }

        /** An iTunes metadata item: its "data" box holds the value after 8 bytes of type and locale. */
        private fun ilstItem(type: String, start: Long, end: Long) {
            f.seek(start + 4)
            if (start + 16 > end || ascii(4) != "data") return
            f.skipBytes(8)
            if (type == "trkn") { f.skipBytes(2); facts.track = be(2).toInt(); return }
            val key = mapOf("\u00A9nam" to "TITLE", "\u00A9ART" to "ARTIST", "\u00A9alb" to "ALBUM", "\u00A9day" to "YEAR", "\u00A9gen" to "GENRE")[type] ?: return
            tag(key, bytes(end - start - 16).toString(Charsets.UTF_8))
        }
    }
}

private val WAV_KEYS = mapOf("INAM" to "TITLE", "IART" to "ARTIST", "IPRD" to "ALBUM", "ICRD" to "YEAR", "ITRK" to "TRACK", "IGNR" to "GENRE")
private val ID3_KEYS = mapOf(
    "TIT2" to "TITLE", "TPE1" to "ARTIST", "TALB" to "ALBUM", "TYER" to "YEAR", "TDRC" to "YEAR", "TRCK" to "TRACK", "TCON" to "GENRE",
    "TT2" to "TITLE", "TP1" to "ARTIST", "TAL" to "ALBUM", "TYE" to "YEAR", "TRK" to "TRACK", "TCO" to "GENRE"
)
private val MPEG1_KBPS = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320)
private val MPEG2_KBPS = intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160)
