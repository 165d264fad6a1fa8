/*
 * loadAll finds the file for the current song, and parse turns its text into LyricLine entries
 * with start and end times in milliseconds.
 */
package lyric

import app.image.MusicProvider
import app.player.MusicApplication
import model.LyricLine
import java.io.File

/** Reads the playing song's lyric file (a .lrc in the lyric folder named after the title) into timed lines. */
object LyricLoader {
    /**
     * Minutes, seconds and an optional fraction after a dot or colon: [01:02.50] is (60 + 2) ×
     * 1000 + 500 = 62500 ms.
     */
    private val TAG = Regex("""\[(\d+):(\d+)(?:[.:](\d+))?]""")

    @JvmStatic
    fun loadAll(): List<LyricLine> {
        val title = MusicApplication.getInstance()?.currentSong?.title ?: return emptyList()
        // Several matches take the first by file name; no song, no folder or no match gives an
        // empty list.
        val file = File(MusicProvider.getLyricDir()).listFiles { f -> f.extension.equals("lrc", true) && f.nameWithoutExtension.contains(title, true) }
            ?.minByOrNull { it.name } ?: return emptyList()
        return parse(file.readText())
    }

    /**
     * "[01:02.50]text" lines sorted by time; tags that follow each other share the text after them,
     * so "[00:01][00:09]a" gives a at 1 s and 9 s and "[00:01]a[00:03]b" (lines run together) a and b.
     * Each line ends where the next starts.
     */
    @JvmStatic
    fun parse(text: String): List<LyricLine> {
        val timed = ArrayList<Pair<Long, String>>()
        for (line in text.lines()) {
            val tags = TAG.findAll(line).toList()
            val shared = ArrayList<Long>()
            for ((i, tag) in tags.withIndex()) {
                val (min, sec, frac) = tag.destructured
                // The fraction is read as milliseconds after padding or cutting it to three
                // digits: 5 and 50 give 500, 1234 gives 123.
                val fraction = if (frac.isEmpty()) 0L else frac.padEnd(3, '0').take(3).toLong()
                shared.add((min.toLong() * 60 + sec.toLong()) * 1000 + fraction)
                val words = line.substring(tag.range.last + 1, tags.getOrNull(i + 1)?.range?.first ?: line.length).trim()
                // A tag with no text before the next tag keeps its time in shared for the text
                // that follows.
                if (words.isEmpty() && i + 1 < tags.size) continue
                shared.forEach { timed.add(it to words) }
                shared.clear()
            }
        }
        timed.sortBy { it.first }
        // The last line ends at 0.
        return timed.mapIndexed { i, (time, words) -> LyricLine(time, timed.getOrNull(i + 1)?.first ?: 0L, words) }
    }
}
