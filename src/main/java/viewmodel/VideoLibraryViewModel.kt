/*
 * Holds the video home screen's state. Layout, tab and sort choices are persisted in a preferences
 * DataStore and are read either as LiveData that follows every change or once through suspend
 * getters. Sorts are kept per list kind under three keys and decoded by parseSort. The public
 * lists and fields hold delete, rename and move-to-private work between screens. Progress and
 * result flags can be posted from worker threads.
 */
package viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.data.DataStoreHolder
import app.entity.Video
import app.video.VideoRepository
import app.videos.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The video home's state: the shown page, list or grid, the sorts (stored as "<field>-<ascending>"
 * under the keys that app.videos.VideoListViewModel reads too), the recent strip and the pending
 * delete, rename and move-to-private work of the video list.
 */
class VideoLibraryViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = VideoRepository.getInstance(application)
    private val store = DataStoreHolder.getInstance(application)

    /**
     * Plain lists shared with the screens that fill and read them; nothing here clears them.
     */
    val deleteVideos: MutableList<Video> = ArrayList()
    val privateVideos: MutableList<Video> = ArrayList()
    val privatePaths: MutableList<String> = ArrayList()
    var isScrollToTop = false
    var renameVideo: Video? = null
    var renameName: String? = null
    var renamePosition = 0

    private val hasPermission = MutableLiveData<Boolean>()
    /**
     * A pair whose first element is a Boolean flag and whose second is a String.
     */
    private val selectionState = MutableLiveData<Pair<Boolean, String>>()
    private val selectedVideos = ArrayList<Video>()
    private val processFinished = MutableLiveData<Boolean>()
    private val processSuccess = MutableLiveData<Boolean>()
    private val progress = MutableLiveData<Int>()
    private var needReload = false
    private var editMode = 0

    /**
     * Starts as true, and saveSort sets it to true again after each sort change.
     */
    val refreshEvent: LiveData<Boolean> = MutableLiveData(true)
    val tipVisible: LiveData<Boolean> = MutableLiveData(false)
    /**
     * A SingleLiveEvent, carrying a String with the Video it refers to.
     */
    val moveEvent: LiveData<Pair<String, Video>> = SingleLiveEvent()
    /**
     * Follows every DataStore change; 0 when no view type is stored.
     */
    val viewTypeLiveData: LiveData<Int> = store.data.map { it[VIEW_TYPE_KEY] ?: 0 }.asLiveData()
    val sortOrder: LiveData<Pair<String, Boolean>> = sortLive(VIDEO_SORT_BY_KEY.name)

    /**
     * The key is rebuilt from its name. DataStore keys compare by name, so this reads the same
     * entry as the companion key.
     */
    private fun sortLive(key: String) = store.data.map { parseSort(it[stringPreferencesKey(key)]) }.asLiveData()

    /**
     * Folder wins over encrypted, so a folder list always uses the folder sort.
     */
    private fun sortKey(isFolder: Boolean, isEncrypted: Boolean) = when {
        isFolder -> FOLDER_SORT_BY_KEY
        isEncrypted -> ENCRYPTED_VIDEO_SORT_BY_KEY
        else -> VIDEO_SORT_BY_KEY
    }

    /**
     * first() reads the stored value once instead of observing it.
     */
    suspend fun getDisplayOption(): Int = store.data.map { it[SHOW_FUNCTION_KEY] ?: 0 }.first()

    suspend fun getLayoutMode(): Int = store.data.map { it[VIEW_TYPE_KEY] ?: 0 }.first()

    suspend fun getSort(isFolder: Boolean, isEncrypted: Boolean): String =
        store.data.map { it[sortKey(isFolder, isEncrypted)] ?: "date_modified-false" }.first()

    /**
     * Emits true once the DataStore has delivered its data, so a screen can wait before reading
     * sorts.
     */
    fun getSortLoaded(): LiveData<Boolean> = store.data.map { true }.asLiveData()

    fun getVideoSort(): LiveData<Pair<String, Boolean>> = sortOrder

    fun getFolderSort(): LiveData<Pair<String, Boolean>> = sortLive(FOLDER_SORT_BY_KEY.name)

    fun getSelectionState(): LiveData<Pair<Boolean, String>> = selectionState

    fun getSelectedVideos(): List<Video> = selectedVideos

    fun getRecentVideos(): LiveData<List<Video>> = repository.getPlayedVideos(RECENT_COUNT)

    fun clearRecentVideos() = repository.clearPlayTimes()

    fun setHasPermission(granted: Boolean) {
        hasPermission.value = granted
    }

    /** Scans MediaStore again, so that changes on disk reach the lists. */
    fun refresh() {
        // Runs in viewModelScope, so the refresh is cancelled if the view model is cleared.
        viewModelScope.launch { repository.refreshVideos() }
    }

    fun setNeedReload(needReload: Boolean) {
        this.needReload = needReload
    }

    fun setLayoutMode(mode: Int) = changeViewType(mode)

    fun changeViewType(viewType: Int) {
        // DataStore writes run on the IO dispatcher; observers of viewTypeLiveData see the change
        // when the store emits it.
        viewModelScope.launch(Dispatchers.IO) { store.edit { it[VIEW_TYPE_KEY] = viewType } }
    }

    fun setCurrentTab(tab: Int) {
        viewModelScope.launch(Dispatchers.IO) { store.edit { it[SHOW_FUNCTION_KEY] = tab } }
    }

    fun saveSort(sort: String, asc: Boolean, isFolder: Boolean, isEncrypted: Boolean) {
        // Stored as "<field>-<asc>", for example "title-true".
        viewModelScope.launch(Dispatchers.IO) { store.edit { it[sortKey(isFolder, isEncrypted)] = "$sort-$asc" } }
        (refreshEvent as MutableLiveData).value = true
    }

    fun setSortOrder(sort: String, asc: Boolean, isFolder: Boolean, isEncrypted: Boolean) =
        saveSort(sort, asc, isFolder, isEncrypted)

    fun changeEditMode(mode: Int) {
        editMode = mode
    }

    fun addPrivatePath(path: String) {
        privatePaths.add(path)
    }

    /**
     * postValue lets these three setters be called from the worker that does the processing.
     */
    fun setProcessFinished(finished: Boolean) = processFinished.postValue(finished)

    fun setProcessSuccess(success: Boolean) = processSuccess.postValue(success)

    fun setProgress(value: Int) = progress.postValue(value)

    companion object {
        private const val RECENT_COUNT = 10
        private val VIEW_TYPE_KEY = intPreferencesKey("view_type")
        private val SHOW_FUNCTION_KEY = intPreferencesKey("current_show_function")
        private val VIDEO_SORT_BY_KEY = stringPreferencesKey("video_sort_by")
        private val ENCRYPTED_VIDEO_SORT_BY_KEY = stringPreferencesKey("encrypted_video_sort_by")
        private val FOLDER_SORT_BY_KEY = stringPreferencesKey("folder_sort_by")

        /** "<field>-<ascending>"; anything else is ("date_modified", false). */
        fun parseSort(sort: String?): Pair<String, Boolean> {
            // For example, "title-true" gives ("title", true), and "title-yes" gives ("title",
            // false) because toBoolean accepts only "true". "date-added-true" has three parts and
            // gives the default, as null and "" do.
            val parts = TextUtils.split(sort ?: "", "-")
            return if (parts.size == 2) parts[0] to parts[1].toBoolean() else "date_modified" to false
        }
    }
}
