/*
 * Each list is LiveData built with switchMap over an input, and the main list follows the sort
 * saved in DataStore. Setting a folder, search or recent-limit input makes the repository query
 * again, and observers switch to the new result. Delete and move run on the IO dispatcher. They
 * remove MediaStore rows and disk files, update VideoRepository, and then post to deleteResult or
 * moveResult. A delete the system refuses on Android 11 and later stops before the repository is
 * touched, and onVideosDeleted finishes it after consent.
 */
package store

import android.app.Application
import android.app.PendingIntent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.data.DataStoreHolder
import app.entity.Video
import app.video.VideoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import player.playerDataStore
import viewmodel.VideoLibraryViewModel
import java.io.File

/**
 * The video lists over VideoRepository: all videos in the stored sort, a folder's videos, a search,
 * the recently played, and the delete, rename and move-to-private steps that keep MediaStore, the
 * files and the store in step. deleteResult / moveResult give null when done, or the PendingIntent
 * that asks the user's consent.
 */
@Suppress("UNCHECKED_CAST")
class VideoStoreViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = VideoRepository.getInstance(application)

    /**
     * Every DataStore change parses video_sort_by into a pair whose two parts become the
     * repository's sort arguments, and switchMap then drops the old query's list and follows the
     * new one.
     */
    val videos: LiveData<List<Video>> = DataStoreHolder.getInstance(application).data
        .map { VideoLibraryViewModel.parseSort(it[stringPreferencesKey("video_sort_by")]) }.asLiveData()
        .switchMap { repository.getVideosOrdered(it.first, it.second, false) as LiveData<List<Video>> }

    /**
     * The folder query is held as (path, sort pair, private flag); folderVideos emits nothing
     * until loadFolderVideos first sets it.
     */
    private val folderQuery = MutableLiveData<Triple<String, Pair<String, Boolean>, Boolean>>()
    val folderVideos: LiveData<List<Video>> =
        folderQuery.switchMap { (path, sort, private) -> repository.getFolderVideos(path, sort.first, sort.second, private) }

    /**
     * The search query has the same shape, with the search key in place of the path; searchVideos
     * stays silent until search is called.
     */
    private val searchQuery = MutableLiveData<Triple<String, Pair<String, Boolean>, Boolean>>()
    val searchVideos: LiveData<List<Video>> = searchQuery.switchMap { (key, sort, private) ->
        repository.searchVideos(key, sort.first, sort.second, private) as LiveData<List<Video>>
    }

    /**
     * recentVideos has no value until loadRecentVideos sets a limit.
     */
    private val recentLimit = MutableLiveData<Int>()
    private val recentVideos: LiveData<List<Video>> = recentLimit.switchMap { repository.getPlayedVideos(it) }

    /**
     * The result LiveData are exposed read-only, and only this class posts to them, by casting
     * them back to MutableLiveData.
     */
    val deleteResult: LiveData<Any?> = MutableLiveData()
    val moveResult: LiveData<Any?> = MutableLiveData()
    private var selectedVideo: Video? = null

    /**
     * This returns the same LiveData as videos.
     */
    fun getChangeEvent(): LiveData<List<Video>> = videos

    fun loadFolderVideos(path: String, sort: Pair<String, Boolean>, isPrivate: Boolean) {
        // setValue must be called on the main thread; the folderVideos switchMap then queries the
        // repository for this triple.
        folderQuery.value = Triple(path, sort, isPrivate)
    }

    fun search(key: String, sort: Pair<String, Boolean>, isPrivate: Boolean) {
        searchQuery.value = Triple(key, sort, isPrivate)
    }

    fun loadRecentVideos(limit: Int) {
        recentLimit.value = limit
    }

    fun getRecentVideos(): LiveData<List<Video>> = recentVideos

    fun setSelectedVideo(video: Video) {
        selectedVideo = video
    }

    /** Scans MediaStore again. */
    fun reload() {
        // This launches on viewModelScope, so the refresh is cancelled when the ViewModel is
        // cleared.
        viewModelScope.launch { repository.refreshVideos() }
    }

    /** Deletes the videos from MediaStore, the disk and the store; asks for consent where the system wants it. */
    fun deleteVideos(videos: List<Video>) {
        viewModelScope.launch(Dispatchers.IO) {
            val resolver = getApplication<Application>().contentResolver
            // The URIs whose MediaStore delete threw SecurityException are collected here so that
            // one consent request can cover them all.
            val refused = ArrayList<Uri>()
            for (video in videos) {
                val uri = Uri.parse(video.uri)
                try {
                    resolver.delete(uri, null, null)
                    // The file is removed only after the MediaStore delete succeeds, because a
                    // thrown SecurityException skips this line.
                    File(video.path).delete()
                } catch (e: SecurityException) {
                    refused.add(uri)
                }
            }
            // From Android 11 (R) onward, refused URIs become one system delete request and the
            // repository keeps every video until onVideosDeleted. Below R, refused videos are
            // still removed from the repository here.
            if (refused.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                (deleteResult as MutableLiveData).postValue(MediaStore.createDeleteRequest(resolver, refused) as PendingIntent)
                return@launch
            }
            // The call waits for the first value the repository's LiveData emits, so null is
            // posted only after that emission.
            repository.deleteVideos(videos).asFlow().first()
            (deleteResult as MutableLiveData).postValue(null)
        }
    }

    /** The user allowed the delete: the store follows. */
    fun onVideosDeleted(videos: List<Video>) {
        // toList passes a copy, so the caller may change its list afterwards without affecting
        // this delete.
        viewModelScope.launch { repository.deleteVideos(videos.toList()).asFlow().first() }
    }

    /** The file was renamed to newName plus its extension: the store follows. */
    fun renameVideo(video: Video, newName: String?) {
        // A null name returns at once and leaves the video untouched.
        val name = newName ?: return
        video.title = name
        // For example, the name "clip" with extension "mp4" gives displayName "clip.mp4", and the
        // path becomes folderPath/clip.mp4.
        video.displayName = "$name.${video.extension}"
        video.path = File(video.folderPath, video.displayName).path
        // The Video object is changed before the repository call, so the in-memory copy already
        // matches what is stored.
        repository.updateVideoNameAndPath(video.id, video.title, video.displayName, video.path)
    }

    suspend fun getLastPlayVideo(isPrivate: Boolean): Video? {
        // Private and public videos keep separate last-played ids.
        val key = longPreferencesKey(if (isPrivate) "last_play_encrypted_video_id" else "last_play_video_id")
        // This returns null when no id has been stored; otherwise it returns the repository's
        // first emitted value, which may itself be null.
        val id = getApplication<Application>().playerDataStore.data.map { it[key] }.first() ?: return null
        return repository.getVideoById(id).asFlow().first()
    }

    /** The video was copied into the private folder at path. */
    fun moveToPrivate(videos: List<Video>, path: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val resolver = getApplication<Application>().contentResolver
            for (video in videos) {
                // The public copy leaves MediaStore and the disk first, and the flag is set in
                // memory so that moveVideos receives videos already marked private.
                resolver.delete(Uri.parse(video.uri), null, null)
                File(video.path).delete()
                video.isPrivateVideo = true
            }
            // The folder holding the private copy is passed; for example, "/v/vault/a.mp4" gives
            // "/v/vault", and a path with no parent is passed unchanged.
            repository.moveVideos(videos, File(path).parent ?: path).asFlow().first()
            // The vault's copy keeps the name it was written under, not the display name.
            for (video in videos) repository.updateVideoPath(video, path)
            (moveResult as MutableLiveData).postValue(null)
        }
    }

    fun onVideosMoved(videos: List<Video>, paths: List<String>) {
        // Each path starts its own moveToPrivate job over the whole videos list, so moveResult
        // receives one null per path.
        for (path in paths) moveToPrivate(videos, path)
    }

    /** Saves changed fields of the video (its thumbnail). */
    fun updateVideo(video: Video) = repository.insertVideos(listOf(video))

    /** Adds the video to the playlist of that title, made first when there is none. */
    fun addToPlaylist(video: Video, title: String) {
        viewModelScope.launch {
            val existing = repository.getPlaylistByTitle(title).asFlow().first()
            // With no playlist of that title, createPlaylist makes one from this video's id;
            // otherwise the video is appended to the existing playlist.
            if (existing == null) {
                repository.createPlaylist(video.id, title).asFlow().first()
            } else {
                repository.addVideosToPlaylist(listOf(video), existing).asFlow().first()
            }
        }
    }
}
