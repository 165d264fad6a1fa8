/*
 * Reads a WAV file into memory on a worker thread, then keeps all state in LiveData updated on the
 * main thread: markers, play position, waveform peaks and effect settings. Playback runs a
 * MediaPlayer on the original file, polled by a ticker that stops at the end marker; the effects
 * apply only when save renders the kept samples. The coercions in the setters and in drag keep 0
 * <= start <= end <= total duration. load must come before playback or save, and reset releases
 * the player and forgets the file but keeps the effect settings.
 */
package viewmodel

import android.app.Application
import android.content.ContentValues
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import res.R
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow

/**
 * State of the audio cutter: the loaded file (16-bit PCM WAV only), the start and end markers in
 * ms, trim (keep the selection) or cut out (keep the rest), playback of the file, and the effects
 * that the cutter's dialogs set (volume, tempo, pitch in semitones, fade in/out). save() writes
 * the result as a new WAV file and adds it to MediaStore.
 */
class CutterViewModel(application: Application) : AndroidViewModel(application) {

    /** The PCM of a loaded WAV file: interleaved 16-bit samples. */
    class Pcm(val channels: Int, val sampleRate: Int, val samples: ShortArray) {
        /**
         * Counts whole frames only: 10 interleaved stereo samples make 5 frames. readWav never
         * builds a Pcm with 0 channels.
         */
        val frames: Int get() = samples.size / channels
        /**
         * Computed in Long so large frame numbers do not overflow: frame 66150 at 44100 Hz gives
         * 1500 ms, rounded down.
         */
        fun millis(frame: Int): Int = (frame * 1000L / sampleRate).toInt()
        /**
         * Rounded down and clamped into 0..frames, so a time past the end maps to the frame count.
         */
        fun frame(ms: Int): Int = (ms.toLong() * sampleRate / 1000).toInt().coerceIn(0, frames)
    }

    /**
     * Worker threads post their results through this handler, because LiveData.value may only be
     * set on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())
    private val trim = MutableLiveData(true)
    private val start = MutableLiveData(0)
    private val end = MutableLiveData(0)
    private val position = MutableLiveData(0)
    /**
     * Holds no value until the first load or marker change.
     */
    private val state = MutableLiveData<Pair<Int, Boolean>>()
    private val wave = MutableLiveData<Pair<FloatArray, Int>>()
    private val pitch = MutableLiveData(0f)
    private val volume = MutableLiveData(100)
    private val tempo = MutableLiveData(1f)
    private val fadeIn = MutableLiveData(0)
    private val fadeOut = MutableLiveData(0)

    private var pcm: Pcm? = null
    private var path: String? = null
    private var player: MediaPlayer? = null
    /**
     * Which marker drag moves: 1 for start, 2 for end. Any other value makes drag do nothing.
     */
    private var dragType = 0

    /**
     * Runs on the main thread every 50 ms while playing, copying the player's position into
     * position and pausing once it reaches the end marker. A missing or stopped player ends the
     * loop.
     */
    private val ticker = object : Runnable {
        override fun run() {
            val p = player ?: return
            if (!p.isPlaying) return
            position.value = p.currentPosition
            if (p.currentPosition >= endPosition()) pause() else main.postDelayed(this, 50)
        }
    }

    fun trimEnabled(): LiveData<Boolean> = trim
    fun startTime(): LiveData<Int> = start
    fun endTime(): LiveData<Int> = end
    fun position(): LiveData<Int> = position
    /** first == 1: the file or the markers changed; second: the play state changed. */
    fun playerState(): LiveData<Pair<Int, Boolean>> = state
    /** One peak (0..1) per waveform frame, and the number of frames. */
    fun waveform(): LiveData<Pair<FloatArray, Int>> = wave
    fun getPitch(): LiveData<Float> = pitch
    fun getCurrentPitch(): Float = pitch.value ?: 0f
    /**
     * Clamped to ±10 semitones, so the ratio that save derives ranges from about 0.56 to 1.78.
     */
    fun setPitch(semitones: Float) { pitch.value = semitones.coerceIn(-10f, 10f) }
    fun volume(): LiveData<Int> = volume
    fun setVolume(percent: Int) { volume.value = percent }
    fun tempo(): LiveData<Float> = tempo
    fun setTempo(value: Float) { tempo.value = value }
    fun fadeIn(): LiveData<Int> = fadeIn
    fun fadeOut(): LiveData<Int> = fadeOut
    fun setFade(inMs: Int, outMs: Int) { fadeIn.value = inMs; fadeOut.value = outMs }

    /**
     * Length of the whole PCM in ms, and 0 until a load succeeds.
     */
    fun totalDuration(): Int = pcm?.let { it.millis(it.frames) } ?: 0
    /**
     * Number of peaks, at most 400, or 0 before a file is loaded.
     */
    fun frameCount(): Int = wave.value?.second ?: 0
    fun startPosition(): Int = start.value ?: 0
    fun endPosition(): Int = end.value ?: 0
    fun isPlaying(): Boolean = player?.isPlaying == true
    fun currentPosition(): Int = position.value ?: 0
    /**
     * Trimming keeps the span between the markers, and cutting out keeps the rest: with a total of
     * 10000 ms and markers at 2000 and 5000, the result is 3000 when trimming and 7000 when
     * cutting. A null trim value counts as trimming.
     */
    fun selectedDuration(): Long {
        val selection = (endPosition() - startPosition()).toLong()
        return if (trim.value != false) selection else totalDuration() - selection
    }

    fun setTrim(on: Boolean) { trim.value = on }

    /**
     * Clamped between 0 and the end marker, so start never passes end. The state post tells
     * observers that the markers changed.
     */
    fun setStartTime(ms: Int) {
        start.value = ms.coerceIn(0, endPosition())
        state.value = Pair(1, false)
    }

    /**
     * Clamped between the start marker and the total duration, which is 0 before a load, so end is
     * also 0 then.
     */
    fun setEndTime(ms: Int) {
        end.value = ms.coerceIn(startPosition(), totalDuration())
        state.value = Pair(1, false)
    }

    /**
     * Pauses first so the ticker is removed before the player is released.
     */
    fun reset() {
        pause()
        player?.release()
        player = null
        pcm = null
        path = null
        start.value = 0
        end.value = 0
        position.value = 0
    }

    /** Reads the file on a worker thread; anything but 16-bit PCM WAV is refused with a message. */
    fun load(path: String) {
        // Set before the read finishes, so togglePlay can open this path while the PCM is still
        // loading or after the file was refused.
        this.path = path
        Thread {
            // Any read failure, a missing file included, becomes null and leads to the same
            // unsupported message.
            val read = try { readWav(File(path)) } catch (e: Exception) { null }
            main.post {
                if (read == null) {
                    Toast.makeText(getApplication(), R.string.cutter_unsupported, Toast.LENGTH_LONG).show()
                    return@post
                }
                pcm = read
                start.value = 0
                // The markers are reset to span the whole file once it is loaded.
                end.value = totalDuration()
                wave.value = peaks(read)
                state.value = Pair(1, false)
            }
        }.start()
    }

    fun seek(time: Int) {
        position.value = time.coerceIn(0, totalDuration())
        // Clamped to the file's length, and the player is moved only if one already exists.
        player?.seekTo(currentPosition())
    }

    fun startDrag(type: Int) { dragType = type }

    /**
     * Posts nothing to playerState, unlike setStartTime and setEndTime, but applies the same
     * clamps, so start stays at or below end.
     */
    fun drag(time: Int) {
        when (dragType) {
            1 -> start.value = time.coerceIn(0, endPosition())
            2 -> end.value = time.coerceIn(startPosition(), totalDuration())
        }
    }

    fun togglePlay() {
        if (isPlaying()) { pause(); return }
        val file = path ?: return
        // Created and prepared synchronously on the first play, then reused until reset or
        // onCleared.
        val p = player ?: MediaPlayer().also {
            it.setDataSource(file)
            it.prepare()
            player = it
        }
        // A position outside start..end, with end excluded, restarts at start: with markers at
        // 2000 and 5000, a position of 5000 plays from 2000.
        if (currentPosition() !in startPosition() until endPosition()) position.value = startPosition()
        p.seekTo(currentPosition())
        p.start()
        state.value = Pair(0, true)
        main.post(ticker)
    }

    fun pause() {
        val p = player ?: return
        // Only a playing player is paused, so a second pause posts nothing.
        if (!p.isPlaying) return
        p.pause()
        main.removeCallbacks(ticker)
        state.value = Pair(0, true)
    }

    /** Writes the selection (with the effects) to [path] as WAV on a worker thread, then lists it in MediaStore. */
    fun save(path: String, codec: String) {
        val source = pcm
        if (source == null || codec != "wav") {
            Toast.makeText(getApplication(), R.string.cutter_unsupported, Toast.LENGTH_LONG).show()
            return
        }
        // Markers become frame indices: 2000 ms at 44100 Hz is frame 88200.
        val from = source.frame(startPosition())
        val to = source.frame(endPosition())
        val keepSelection = trim.value != false
        val gain = (volume.value ?: 100) / 100f
        val fades = Pair(fadeIn.value ?: 0, fadeOut.value ?: 0)
        val speed = tempo.value ?: 1f
        // Converts semitones to a frequency ratio: +12 gives 2.0, -12 gives 0.5, and +7 gives
        // about 1.498.
        val factor = 2.0.pow((pitch.value ?: 0f) / 12.0).toFloat()
        val app = getApplication<Application>()
        Thread {
            val ch = source.channels
            val s = source.samples
            // Sample indices are frame indices times channels, so every copy covers whole frames.
            // Cutting out joins the parts before and after the selection.
            val kept = if (keepSelection) s.copyOfRange(from * ch, to * ch)
            else s.copyOfRange(0, from * ch) + s.copyOfRange(to * ch, s.size)
            // Separates the interleaved samples into one array per channel and applies the gain
            // here. Values beyond the 16-bit range are only clamped when written.
            var out = Array(ch) { c -> FloatArray(kept.size / ch) { kept[it * ch + c] * gain } }
            applyFades(out, source.sampleRate, fades.first, fades.second)
            // Pitch without a change of length: stretch by factor/tempo, then resample by factor.
            if (factor != 1f || speed != 1f) {
                // With pitch +12 and tempo 1, each channel is stretched to twice its length, then
                // resampled with step 2 back to the original length at double the pitch.
                out = Array(ch) { resample(stretch(out[it], factor / speed), factor) }
            }
            val file = File(path)
            writeWav(file, ch, source.sampleRate, out)
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DATA, file.path)
                put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                put(MediaStore.MediaColumns.TITLE, file.nameWithoutExtension)
                put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav")
                put(MediaStore.MediaColumns.SIZE, file.length())
                // Taken from the rendered frame count, so tempo changes are included.
                put(MediaStore.Audio.AudioColumns.DURATION, out[0].size * 1000L / source.sampleRate)
                put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1)
            }
            app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
        }.start()
    }

    override fun onCleared() {
        // Removes the ticker first so no pending run touches the released player.
        main.removeCallbacks(ticker)
        player?.release()
        player = null
    }

    companion object {
        private const val PEAK_FRAMES = 400

        /**
         * Checks the RIFF/WAVE header, then walks the chunks from byte 12. The fmt chunk must come
         * before data, and only format 1 with 16 bits per sample is accepted.
         */
        fun readWav(file: File): Pcm? = RandomAccessFile(file, "r").use { f ->
            val head = ByteArray(12).also { f.readFully(it) }
            if (String(head, 0, 4, Charsets.US_ASCII) != "RIFF" || String(head, 8, 4, Charsets.US_ASCII) != "WAVE") return null
            var channels = 0
            var rate = 0
            var pos = 12L
            while (pos + 8 <= f.length()) {
                f.seek(pos)
                val id = ByteArray(4).also { f.readFully(it) }.toString(Charsets.US_ASCII)
                val size = le(f, 4).toLong()
                when (id) {
                    "fmt " -> {
                        val format = le(f, 2)
                        channels = le(f, 2)
                        rate = le(f, 4)
                        // Skips the byte rate (4 bytes) and block align (2 bytes) to reach bits
                        // per sample.
                        f.skipBytes(6)
                        if (format != 1 || le(f, 2) != 16) return null
                    }
                    "data" -> {
                        if (channels == 0) return null
                        // A declared data size larger than what remains in the file is cut to the
                        // bytes actually present.
                        val bytes = ByteArray(minOf(size, f.length() - pos - 8).toInt()).also { f.readFully(it) }
                        val samples = ShortArray(bytes.size / 2)
                        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples)
                        return Pcm(channels, rate, samples)
                    }
                }
                // Chunks are padded to an even length, so a chunk of size 7 advances 8 + 7 + 1 =
                // 16 bytes.
                pos += 8 + size + (size and 1)
            }
            null
        }

        /**
         * Little-endian read of n bytes: the bytes 0x44 and 0xAC give 44100 for n = 2.
         */
        private fun le(f: RandomAccessFile, n: Int): Int = (0 until n).fold(0) { v, i -> v or (f.read() shl (8 * i)) }

        fun writeWav(file: File, channels: Int, rate: Int, data: Array<FloatArray>) {
            val frames = data[0].size
            // Allocates 44 header bytes plus 2 bytes per sample: stereo with 1000 frames gives
            // 4044 bytes, a RIFF size of 4036, and a byte rate of 176400 at 44100 Hz.
            val buf = ByteBuffer.allocate(44 + frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN)
            buf.put("RIFF".toByteArray()).putInt(36 + frames * channels * 2).put("WAVE".toByteArray())
            buf.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort()).putInt(rate)
                .putInt(rate * channels * 2).putShort((channels * 2).toShort()).putShort(16)
            buf.put("data".toByteArray()).putInt(frames * channels * 2)
            for (i in 0 until frames) for (c in 0 until channels) {
                // Clamps each value and truncates it to 16 bits, writing the channels in turn
                // within each frame.
                buf.putShort(data[c][i].coerceIn(-32768f, 32767f).toInt().toShort())
            }
            file.parentFile?.mkdirs()
            file.writeBytes(buf.array())
        }

        private fun peaks(pcm: Pcm): Pair<FloatArray, Int> {
            // One peak per bucket of frames, at most 400 buckets: 1000 frames give buckets 0..2,
            // 2..5 and so on. Each peak is the largest absolute sample across all channels of its
            // bucket, divided by 32768.
            val count = minOf(PEAK_FRAMES, pcm.frames)
            val peaks = FloatArray(count)
            for (i in 0 until count) {
                val a = pcm.frames * i / count * pcm.channels
                val b = pcm.frames * (i + 1) / count * pcm.channels
                for (j in a until b) peaks[i] = maxOf(peaks[i], abs(pcm.samples[j].toFloat()) / 32768f)
            }
            return Pair(peaks, count)
        }

        private fun applyFades(data: Array<FloatArray>, rate: Int, inMs: Int, outMs: Int) {
            val n = data[0].size
            // Fade lengths in frames, capped at the clip length: 500 ms at 44100 Hz is 22050
            // frames, and the frame halfway through is scaled by 0.5.
            val fin = minOf(n, (inMs.toLong() * rate / 1000).toInt())
            val fout = minOf(n, (outMs.toLong() * rate / 1000).toInt())
            for (ch in data) {
                for (i in 0 until fin) ch[i] *= i / fin.toFloat()
                // The fade-out mirrors the fade-in from the last frame, which becomes silent. With
                // a fade length of 0, its loop does not run.
                for (i in 0 until fout) ch[n - 1 - i] *= i / fout.toFloat()
            }
        }

        /** Overlap-add time stretch: the result is [ratio] times as long, at the same pitch. */
        private fun stretch(x: FloatArray, ratio: Float): FloatArray {
            if (ratio == 1f || x.isEmpty()) return x
            val win = 1024
            val hopOut = win / 2
            // Reads 512/ratio input samples for each 512-sample output hop, so ratio 2 advances
            // the input by 256 samples per window.
            val hopIn = hopOut / ratio
            val out = FloatArray((x.size * ratio).toInt() + win)
            val norm = FloatArray(out.size)
            var k = 0
            while ((k * hopIn).toInt() < x.size) {
                val src = (k * hopIn).toInt()
                val dst = k * hopOut
                for (i in 0 until win) {
                    if (src + i >= x.size || dst + i >= out.size) break
                    // Hann window weights. norm sums them so the overlapping windows can be
                    // divided back to unit gain.
                    val w = (0.5 - 0.5 * cos(2 * PI * i / win)).toFloat()
                    out[dst + i] += x[src + i] * w
                    norm[dst + i] += w
                }
                k++
            }
            val len = (x.size * ratio).toInt()
            // Cut to x.size times ratio. Positions with nearly zero weight, such as the very first
            // sample, are left undivided.
            return FloatArray(len) { if (norm[it] > 1e-3f) out[it] / norm[it] else out[it] }
        }

        /** Linear-interpolation resampling that reads [step] input samples per output sample. */
        private fun resample(x: FloatArray, step: Float): FloatArray {
            if (step == 1f || x.isEmpty()) return x
            // The output length is x.size / step. With step 1.5, output 3 reads position 4.5,
            // which is half of x[4] plus half of x[5]; at the last index the neighbour is clamped
            // to that same index.
            return FloatArray((x.size / step).toInt()) {
                val p = it * step
                val i = p.toInt()
                val t = p - i
                x[i] * (1 - t) + x[minOf(i + 1, x.size - 1)] * t
            }
        }
    }
}
