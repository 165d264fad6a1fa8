/*
 * searchLyrics runs search on its own thread and hands the code to the callback on that same
 * thread; a null title returns before the callback is ever called.
 */
package lyrics

import android.content.Context
import android.content.Intent
import app.lyric.LyricFetcher
import prefs.PreferenceStore
import java.io.File
import java.net.URLEncoder

/**
 * Finds the lyric file of a song: first among the .lrc files of the lyric folder, then on the
 * lyric server that the "lyric_server_url" setting names. The result goes to the callback: 1 found
 * here, 2 downloaded, -1 not found, -2 the download failed.
 */
object LyricSearchHelper {
    /** The files that matched the last search when there was more than one. */
    private var pending: List<String> = emptyList()

    @JvmStatic fun getLyricAction(context: Context) = context.packageName + ".action.LYRIC_CANDIDATES"
    @JvmStatic fun getPendingList(): List<String> = pending

    /**
     * Minutes and seconds, e.g. 125000 ms gives 02:05.
     */
    @JvmStatic
    fun formatTime(millis: Int): String = "%02d:%02d".format(millis / 60000, millis / 1000 % 60)

    @JvmStatic
    fun searchLyrics(context: Context, songId: Long, title: String?, album: String, dir: String, online: Boolean, force: Boolean,
                     callback: (Int) -> Unit) {
        Thread({ callback(search(context, songId, title ?: return@Thread, album, dir, online)) }, "lyricSearch").start()
    }

    private fun search(context: Context, songId: Long, title: String, album: String, dir: String, online: Boolean): Int {
        // Matches are .lrc files whose name contains the title, ignoring case, sorted by path.
        val found = File(dir).listFiles { f -> f.extension.equals("lrc", true) && f.nameWithoutExtension.contains(title, true) }
            ?.map { it.path }?.sorted().orEmpty()
        // With several matches the list is kept in pending and a broadcast limited to this app's
        // package announces it, while the result is still 1.
        if (found.size > 1) {
            pending = found
            context.sendBroadcast(Intent(getLyricAction(context)).setPackage(context.packageName))
        }
        if (found.isNotEmpty()) return 1
        val server = PreferenceStore.get(context, "lyric_server_url", "") as String
        // Offline, or without a server, a local miss ends as -1.
        if (!online || server.isEmpty()) return -1
        val lyric = LyricFetcher.get(server + "?title=" + URLEncoder.encode(title, "UTF-8") + "&album=" + URLEncoder.encode(album, "UTF-8"))
        if (lyric.isEmpty()) return -2
        // Saved as the title's .lrc in dir, so the next search finds it locally.
        File(dir, "$title.lrc").writeText(lyric)
        return 2
    }
}
