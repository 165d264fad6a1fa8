/*
 * Keeps the video list screen's state in memory and stores the view type, the show-function
 * setting and three sort orders in a DataStore preferences store. Stored values reach callers in
 * two ways: LiveData flows that emit again on every store change, and suspend reads that take only
 * the first value. Each save launches on viewModelScope with the IO dispatcher and returns at
 * once, so a read made right after a save can still see the earlier value. Trigger LiveData fields
 * are passed through switchMap to fresh LiveData holding the trigger's value. Repository work runs
 * on IO, and results are set on the main thread.
 */
package app.videos

import android.app.Application
import android.net.Uri
import android.text.TextUtils
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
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
import kotlinx.coroutines.withContext

class VideoListViewModel(mApplication: Application) : AndroidViewModel(mApplication) {

    private val application: Application = mApplication
    private val repository = VideoRepository.getInstance(mApplication)

    private val showFunctionTrigger = MutableLiveData<Boolean>()
    /**
     * switchMap swaps in a new LiveData seeded with each trigger value, so observers see the last
     * value set; nothing is emitted until setShowFunctionTrigger is first called.
     */
    val showFunctionLive: LiveData<Boolean> = showFunctionTrigger.switchMap { createFlagLive(it) }

    /**
     * Assigning value rather than posting it means this must be called on the main thread.
     */
    fun setShowFunctionTrigger(isShowing: Boolean) { showFunctionTrigger.value = isShowing }

    // sort pair
    private val sortInputTrigger = MutableLiveData<Pair<String, Boolean>>()
    val sortPairLive: LiveData<Pair<String, Boolean>> = sortInputTrigger.switchMap { createSortPairLive(it) }

    val allVideos = mutableListOf<Video>()
    private val videoList = mutableListOf<Video>()

    /**
     * Returns the same list instance typed as read-only, not a copy, so later changes to videoList
     * show through to callers.
     */
    fun getVideoList(): List<Video> = videoList
    val folders = arrayListOf<Video>()

    // UI state
    var refreshing = false
    var currentFolder: Video? = null
    var viewType = 0
    var isLoading = false
    var sortOrder = ""
    var searchQuery = ""

    val selectedVideos = arrayListOf<Video>()

    private val folderEvents = SingleLiveEvent<Any>()

    private val pageTrigger = MutableLiveData<Int>()
    private val pageLive = pageTrigger.switchMap { createIntLive(it) }

    val videoListData = MutableLiveData<List<Video>>()
    private val videoEvents = SingleLiveEvent<Any>()

    private val viewTypeTrigger = MutableLiveData<Int>()
    private val viewTypeLive: LiveData<Int> = viewTypeTrigger.switchMap { createViewTypeLive(it) }

    private val timestampTrigger = MutableLiveData<Long>()
    private val timestampLive = timestampTrigger.switchMap { createLongLive(it) }

    private val hiddenTrigger = MutableLiveData<Boolean>()
    val hiddenLive = hiddenTrigger.switchMap { createBooleanLive(it) }

    // sort string live
    private val sortTrigger = MutableLiveData<String>()
    private val sortLive = sortTrigger.switchMap { createStringLive(it) }

    /**
     * Seeded with 0 so observers receive page 0 before any setPageIndex call.
     */
    private val pageIndexTrigger = MutableLiveData<Int>().apply { value = 0 }
    val pageIndexLive: LiveData<Int> = pageIndexTrigger

    private val selectionEvents = SingleLiveEvent<Boolean>()
    val selectionLive: LiveData<Boolean> = selectionEvents

    private val pickedVideoEvents = SingleLiveEvent<Pair<Uri?, Video>>()
    val pickedVideosLive: LiveData<Pair<Uri?, Video>> = pickedVideoEvents

    // Flow state observers
    val viewTypeFlow = DataStoreHolder.getInstance(mApplication).data
        .map { preferences -> preferences[VIEW_TYPE_KEY] ?: 0 }
        .asLiveData(Dispatchers.IO)

    val showFunctionFlow = DataStoreHolder.getInstance(mApplication).data
        .map { preferences -> preferences[CURRENT_SHOW_FUNCTION_KEY] ?: 0 }
        .asLiveData(Dispatchers.IO)

    /**
     * Stored sort strings have the form field-descending; when the key is absent the default
     * parses to date_modified with descending false.
     */
    val videoSortFlow: LiveData<Pair<String, Boolean>> = DataStoreHolder.getInstance(mApplication).data
        .map { parseSortOrder(it[VIDEO_SORT_BY_KEY] ?: "date_modified-false") }
        .asLiveData(Dispatchers.IO)

    private val encryptedSortFlow: LiveData<Pair<String, Boolean>> = DataStoreHolder.getInstance(mApplication).data
        .map { parseSortOrder(it[ENCRYPTED_VIDEO_SORT_BY_KEY] ?: "date_modified-false") }
        .asLiveData(Dispatchers.IO)

    val folderSortFlow: LiveData<Pair<String, Boolean>> = DataStoreHolder.getInstance(mApplication).data
        .map { parseSortOrder(it[FOLDER_SORT_BY_KEY] ?: "date_modified-false") }
        .asLiveData(Dispatchers.IO)

    /**
     * The order is fixed: index 0 holds the folder sort and index 1 the video sort, each parsed
     * separately from its own key.
     */
    val sortPairsFlow = DataStoreHolder.getInstance(mApplication).data
        .map { listOf(
            parseSortOrder(it[FOLDER_SORT_BY_KEY] ?: "date_modified-false"),
            parseSortOrder(it[VIDEO_SORT_BY_KEY] ?: "date_modified-false")
        ) }
        .asLiveData(Dispatchers.IO)

    // one-off reads
    suspend fun readViewType(): Int =
        DataStoreHolder.getInstance(application).data.map { it[VIEW_TYPE_KEY] ?: 0 }.first()

    suspend fun readShowFunction(): Int =
        DataStoreHolder.getInstance(application).data.map { it[CURRENT_SHOW_FUNCTION_KEY] ?: 0 }.first()

    /**
     * isFolder is checked before encrypted, the same precedence saveSortOrder uses. The raw stored
     * string is returned unparsed, unlike the sort flows, which yield pairs.
     */
    suspend fun readSortOrder(isFolder: Boolean, encrypted: Boolean): String {
        val key = when {
            isFolder -> FOLDER_SORT_BY_KEY
            encrypted -> ENCRYPTED_VIDEO_SORT_BY_KEY
            else -> VIDEO_SORT_BY_KEY
        }
        return DataStoreHolder.getInstance(application).data.map { it[key] ?: "date_modified-false" }.first()
    }

    // ops
    fun loadLatestVideos() {
        // The coroutine runs on Main so videoListData.value is set on the main thread, while the
        // repository call is moved to IO.
        viewModelScope.launch(Dispatchers.Main) {
            val data = withContext(Dispatchers.IO) { repository.loadVideosPage(5) }
            videoListData.value = data
        }
    }

    fun saveViewType(value: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            DataStoreHolder.getInstance(application).edit {
                it[VIEW_TYPE_KEY] = value
            }
        }
    }

    fun saveShowFunction(value: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            DataStoreHolder.getInstance(application).edit {
                it[CURRENT_SHOW_FUNCTION_KEY] = value
            }
        }
    }

    fun saveSortOrder(sort: String, descending: Boolean, isFolder: Boolean, isEncrypted: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // isFolder wins over isEncrypted. Keep this in the same order as readSortOrder, or
            // a value saved under one key is read from another.
            val key = when {
                isFolder -> FOLDER_SORT_BY_KEY
                isEncrypted -> ENCRYPTED_VIDEO_SORT_BY_KEY
                else -> VIDEO_SORT_BY_KEY
            }
            DataStoreHolder.getInstance(application).edit {
                // Example: sort "title" with descending true is stored as "title-true", which
                // parseSortOrder reads back as ("title", true).
                it[key] = "$sort-$descending"
            }
        }
    }

    // setters
    fun setPageIndex(index: Int) {
        // postValue may be called from any thread and is delivered later on the main thread; two
        // posts before delivery leave only the second visible.
        pageIndexTrigger.postValue(index)
    }

    fun setSelecting(isSelecting: Boolean) {
        // setValue is used, so like the other event setters this requires the main thread.
        selectionEvents.value = isSelecting
    }

    fun addPickedVideo(uri: Uri?, video: Video) {
        pickedVideoEvents.value = uri to video
    }

    fun refreshVideos() {
        viewModelScope.launch(Dispatchers.Main) {
            // withContext suspends until the repository refresh finishes, so observers receive the
            // empty list only after the refresh completes.
            withContext(Dispatchers.IO) { repository.refreshVideos() }
            videoListData.value = arrayListOf()
        }
    }

    // Splits "field-flag" into a pair; anything else falls back to ("date_modified", false)
    private fun parseSortOrder(sort: String): Pair<String, Boolean> {
        // Example: "date_modified-false" splits into two parts and gives ("date_modified", false).
        // A field that itself contains a hyphen, such as "a-b-true", splits into three parts and
        // falls back to the default. An empty string also falls back. toBoolean yields true only
        // for "true" in any letter case, so "title-yes" gives ("title", false).
        val parts = TextUtils.split(sort, "-")
        return if (parts.size == 2) parts[0] to parts[1].toBoolean() else "date_modified" to false
    }

    companion object {
        /**
         * These key names are what DataStore stores on disk; renaming one leaves values saved
         * under the old name unread.
         */
        private val VIEW_TYPE_KEY = intPreferencesKey("view_type")
        private val CURRENT_SHOW_FUNCTION_KEY = intPreferencesKey("current_show_function")
        private val VIDEO_SORT_BY_KEY = stringPreferencesKey("video_sort_by")
        private val ENCRYPTED_VIDEO_SORT_BY_KEY = stringPreferencesKey("encrypted_video_sort_by")
        private val FOLDER_SORT_BY_KEY = stringPreferencesKey("folder_sort_by")

        /**
         * Each create helper builds a new MutableLiveData that already holds the given value, so
         * every switchMap above emits the trigger's value as soon as it is observed.
         */
        private fun createStringLive(initialValue: String): LiveData<String> = MutableLiveData<String>(initialValue).apply { value = initialValue }
        private fun createIntLive(initialValue: Int): LiveData<Int> = MutableLiveData<Int>(initialValue).apply { value = initialValue }
        private fun createLongLive(initialValue: Long): LiveData<Long> = MutableLiveData<Long>(initialValue).apply { value = initialValue }
        private fun createViewTypeLive(initialValue: Int): LiveData<Int> = MutableLiveData<Int>(initialValue).apply { value = initialValue }

        private fun createBooleanLive(initialValue: Boolean): LiveData<Boolean> = MutableLiveData<Boolean>(initialValue).apply { value = initialValue }

        private fun createFlagLive(initialValue: Boolean): LiveData<Boolean> = MutableLiveData<Boolean>(initialValue).apply { value = initialValue }

        private fun createSortPairLive(initialValue: Pair<String, Boolean>): LiveData<Pair<String, Boolean>> = MutableLiveData<Pair<String, Boolean>>(initialValue).apply { value = initialValue }
    }

}
