/*
 * Keeps the vault list as a MediatorLiveData fed by one repository query at a time: each show call
 * swaps the previous source for the new one and mirrors its values into videos and allVideos. It
 * also holds the file facts recorded as files are moved in, keyed by vault path, and the folder
 * list last shown. Deletion asks the repository to remove the rows; when the removed videos come
 * back, their files and MediaStore rows are deleted on the IO dispatcher.
 */
package app.videolibrary

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.entity.Video
import app.video.VideoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * The private vault's list and its store work: which videos the list shows (all, a folder's, a
 * search's, public or private, in the sort order of a (column, ascending) pair), the facts of files
 * moved in, and deletion.
 */
class VaultViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = VideoRepository.getInstance(application)
    /**
     * The query now attached to videos, kept so the next show call can detach it.
     */
    private var source: LiveData<List<Video>>? = null

    /** The videos the list shows. */
    val videos = MediatorLiveData<List<Video>>()

    /** The last list loaded. */
    var allVideos: List<Video> = emptyList()
        private set

    /** Name, date added and length of each file moved into the vault, by its vault path. */
    val videoInfo = HashMap<String, Triple<String, Long, Long>>()

    fun getVideoList() = allVideos

    private fun show(list: LiveData<*>) {
        // Detaching first keeps an older query from overwriting the list after a new one is shown.
        source?.let { videos.removeSource(it) }
        @Suppress("UNCHECKED_CAST")
        val typed = list as LiveData<List<Video>>
        source = typed
        videos.addSource(typed) {
            allVideos = it
            videos.value = it
        }
    }

    /** The videos whose title holds [key]. */
    fun showSearchResults(key: String, sort: Pair<*, *>, isPrivate: Boolean) =
        show(repository.searchVideos(key, sort.first as String, sort.second as Boolean, isPrivate))

    /** Every video, the private ones when [isPrivate]. */
    fun showAll(sort: Pair<*, *>, isPrivate: Boolean) =
        show(repository.getVideosOrdered(sort.first as String, sort.second as Boolean, isPrivate))

    /** The videos of the folder at [folderPath]. */
    fun showFolder(folderPath: String, sort: Pair<*, *>, isPrivate: Boolean) =
        show(repository.getFolderVideos(folderPath, sort.first as String, sort.second as Boolean, isPrivate))

    /**
     * A later call for the same path replaces the earlier facts.
     */
    fun addVideoInfo(name: String, path: String, dateAdded: Long, duration: Long) {
        videoInfo[path] = Triple(name, dateAdded, duration)
    }

    /** The folders (one video of each) that the folder page last listed, public or private. */
    var folders: List<Video> = emptyList()
        private set
    var foldersPrivate = false
        private set

    /**
     * Both fields are set together, so the folder list and its public or private flag always
     * match.
     */
    fun updateFolders(list: List<Video>, isPrivate: Boolean) {
        folders = list
        foldersPrivate = isPrivate
    }

    /** Takes [videos] out of the store and deletes their files and MediaStore rows. */
    fun deleteVideos(videos: List<Video>) {
        // Files are deleted only when the repository's result emits the removed videos.
        repository.deleteVideos(videos).observeForever(::deleteFiles)
    }

    /** Takes the videos of [folders] out of the store and deletes their files and MediaStore rows. */
    fun removeFolders(folders: List<Video>) {
        // Folders are passed to the repository by folderPath, and the videos it reports as removed
        // go to deleteFiles.
        repository.deleteFolders(folders.map { it.folderPath }).observeForever(::deleteFiles)
    }

    private fun deleteFiles(videos: List<Video>) {
        val resolver = getApplication<Application>().contentResolver
        MainScope().launch(Dispatchers.IO) {
            for (video in videos) {
                File(video.path).delete()
                // A failed MediaStore delete is logged, and the loop moves on to the next video.
                try {
                    resolver.delete(Uri.parse(video.uri), null, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
