/*
 * Finds .lrc files in the app's lyric folder and on external storage, and publishes them sorted by
 * name and filtered by the current search text. loadLyrics rebuilds the full list on a background
 * thread. search narrows the list on the main thread by matching names without regard to case.
 */
package viewmodel

import android.app.Application
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.image.MusicProvider
import app.player.MusicApplication
import model.LyricFile
import java.io.File

/** The device's lyric files (.lrc in the lyric folder and on the storage), filtered by a search. */
class LyricViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Replaced as a whole by each load, so search always filters a complete snapshot.
     */
    private var all: List<LyricFile> = emptyList()
    private var query = ""
    private val lyricList = MutableLiveData<List<LyricFile>>(emptyList())

    fun getLyricList(): LiveData<List<LyricFile>> = lyricList

    /** The lyric that the playing song has now, if any. */
    fun getSelectedLyric(): LyricFile? {
        val title = MusicApplication.getInstance().currentSong?.title ?: return null
        // Matched only by exact name, "<title>.lrc", inside the lyric folder.
        return File(MusicProvider.getLyricDir(), "$title.lrc").takeIf { it.isFile }?.let { LyricFile(it) }
    }

    fun loadLyrics() {
        Thread({
            // Canonical files in a LinkedHashSet make a lyric count once when the lyric folder
            // also lies inside external storage.
            val found = LinkedHashSet<File>()
            collect(File(MusicProvider.getLyricDir()), 0, found)
            collect(Environment.getExternalStorageDirectory(), 0, found)
            all = found.sortedBy { it.name.lowercase() }.map { LyricFile(it) }
            // An empty query publishes the whole list.
            lyricList.postValue(filtered())
        }, "loadLyrics").start()
    }

    fun search(text: String) {
        query = text.trim()
        // Uses setValue, so search must be called on the main thread.
        lyricList.value = filtered()
    }

    private fun filtered() = if (query.isEmpty()) all else all.filter { it.name.contains(query, ignoreCase = true) }

    private fun collect(dir: File, depth: Int, into: MutableSet<File>) {
        // listFiles returns null for an unreadable directory or a missing one, and that branch is
        // then skipped.
        for (f in dir.listFiles() ?: return) {
            // The root is at depth 0 and recursion stops at MAX_DEPTH, so at most four levels of
            // subfolders under each root are searched.
            if (f.isDirectory && depth < MAX_DEPTH) collect(f, depth + 1, into)
            else if (f.extension.equals("lrc", ignoreCase = true)) into.add(f.canonicalFile)
        }
    }

    private companion object {
        const val MAX_DEPTH = 4
    }
}
