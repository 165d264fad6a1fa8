package lyric

import app.image.MusicProvider
import app.player.MusicApplication
import model.LyricLine
import java.io.File

/** Reads the playing song's lyric file (a .lrc in the lyric folder named after the title) into timed lines. */
object LyricLoader {
    private val TAG = Regex("""\[(\d+):(\d+)(?:[.:](\d+))?]""")

    @JvmStatic
    fun loadAll(): List<LyricLine> {
        val title = MusicApplication.getInstance()?.currentSong?.title ?: return emptyList()
        val file = File(MusicProvider.getLyricDir()).listFiles { f -> f.extension.equals("lrc", true) && f.nameWithoutExtension.contains(title, true) }
            ?.minByOrNull { it.name } ?: return emptyList()
        return parse(file.readText())
    }

    /** "[01:02.50]text" lines, a line with several tags once per tag, sorted by time; each ends where the next starts. */
    @JvmStatic
    fun parse(text: String): List<LyricLine> {
        val timed = ArrayList<Pair<Long, String>>()
        for (line in text.lines()) {
            val tags = TAG.findAll(line).toList()
            if (tags.isEmpty()) continue
            val words = line.substring(tags.last().range.last + 1).trim()
            for (tag in tags) {
                val (min, sec, frac) = tag.destructured
                val fraction = if (frac.isEmpty()) 0L else frac.padEnd(3, '0').take(3).toLong()
                timed.add((min.toLong() * 60 + sec.toLong()) * 1000 + fraction to words)
            }
        }
        timed.sortBy { it.first }
        return timed.mapIndexed { i, (time, words) -> LyricLine(time, timed.getOrNull(i + 1)?.first ?: 0L, words) }
    }
}
