/*
 * Keeps the app's own video database in step with the device's MediaStore video collection and
 * serves video, folder and playlist queries, mostly as LiveData. scanVideos reads every MediaStore
 * video row, inserts unseen ones, updates changed ones and deletes non-private records whose rows
 * are gone; then it starts restoring files from a private folder and a recycle bin and merges the
 * private-video table into the video table. Each restore records its progress in DataStore string
 * sets and a completion flag, so a later run skips files already moved, and every restored file is
 * fed back through updateVideoFromUri. Many writers launch an IO coroutine and return at once, so
 * a caller cannot assume the write has landed when the method returns. Playlist methods recompute
 * size, count and thumbnail from the join table and delete playlists left with no countable video.
 */
package app.video

import android.app.Application
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.sqlite.db.SimpleSQLiteQuery
import app.callback.VideoScanCallback
import app.entity.PlayList
import app.entity.Video
import app.entity.VideoPlayList
import app.exception.PlayListExistsException
import app.media.MediaStoreHelper
import app.util.DefaultValueAdapterFactory
import app.util.SingletonHolder
import com.fenvaro.videostore.db.VideoStoreDatabase
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.withContext
import okio.buffer
import okio.source
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.URLDecoder
import java.util.Calendar
import java.util.Locale

class VideoRepository(private val application: Application) {

    /**
     * One database handle for the repository's lifetime; every DAO used below is taken from it.
     */
    private val database: VideoStoreDatabase = VideoStoreDatabase.getInstance(application)

    /**
     * Five-thread dispatcher used only by saveVideo, so the follow-up row writes issued during
     * scans run in a bounded pool instead of inside the scan loop.
     */
    private val threadPool = newFixedThreadPoolContext(5, "video info")

    /**
     * Rows whose MIME type equals one of these strings exactly are skipped by both scan loops;
     * TextUtils.equals is case-sensitive, so "video/AVI" would not be skipped.
     */
    private val unsupportedMimeTypes = arrayOf(
        "video/avi",
        "video/x-flv",
        "video/x-ms-wmv"
    )

    /**
     * The companion is a SingletonHolder built with the constructor reference as its factory and
     * an Application as its argument.
     */
    companion object : SingletonHolder<VideoRepository, Application>(::VideoRepository)

    /**
     * Returns true on the first exact match in unsupportedMimeTypes, false after checking them
     * all.
     */
    private fun isUnsupportedMime(mimeType: String): Boolean {
        unsupportedMimeTypes.forEach {
            if (TextUtils.equals(mimeType, it)) {
                return true
            }
        }
        return false
    }

    /**
     * Parses the JSON file ".config" inside privateDir into a map; restoreVideosFromMap reads its
     * keys as original file paths and its values as temporary paths. Returns null when the file is
     * absent, and parse errors propagate to the caller.
     */
    private fun readConfigMap(privateDir: File): Map<*, *>? {
        val configFile = File(privateDir, ".config")
        if (!configFile.exists()) {
            return null
        }
        // DefaultValueAdapterFactory is registered for Map with an empty HashMap, and the adapter
        // below is built from this Moshi instance.
        val builder = Moshi.Builder().add(DefaultValueAdapterFactory.create(Map::class.java, HashMap<Any, Any>()))
        val adapter = builder.build().adapter(Map::class.java)
        // use closes the buffered source even when fromJson throws.
        return FileInputStream(configFile).source().buffer().use { adapter.fromJson(it) }
    }

    /**
     * Fire-and-forget restore of the folder VPrivate/<packageName> under the public Movies
     * directory; the launch returns at once and any exception is printed and swallowed. A
     * non-empty config map drives restoreVideosFromMap; a missing or empty one makes
     * restoreVideoFiles derive each original path from the file name.
     */
    private fun restorePrivateFolder() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val dir = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                    "VPrivate"
                )
                val dataDir = File(dir, application.packageName)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android 10 and later the restore goes ahead only while the app runs in
                    // legacy external-storage mode; otherwise nothing is restored.
                    if (!Environment.isExternalStorageLegacy()) {
                        return@launch
                    }
                    if (!dir.exists() || !dataDir.exists()) {
                        return@launch
                    }
                    val configMap = readConfigMap(dataDir)
                    // isNullOrEmpty covers both a missing ".config" (null) and one that parsed to
                    // an empty map.
                    if (configMap.isNullOrEmpty()) {
                        restoreVideoFiles(dataDir, false)
                    } else {
                        restoreVideosFromMap(dataDir, configMap)
                    }
                } else {
                    // Before Android 10 both the VPrivate folder and the package sub-folder must
                    // exist, the same conditions as the branch above minus the legacy-mode check.
                    if (!dir.exists()) {
                        return@launch
                    }
                    if (!dataDir.exists()) {
                        return@launch
                    }
                    val configMap = readConfigMap(dataDir)
                    if (configMap.isNullOrEmpty()) {
                        restoreVideoFiles(dataDir, false)
                    } else {
                        restoreVideosFromMap(dataDir, configMap)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Wraps the merge in one database transaction, so moving rows between the private-video and
     * video tables either all commits or none does. It runs on the calling thread, which in
     * scanVideos is its IO coroutine.
     */
    private fun restoreFromDatabase() {
        database.runInTransaction(Runnable {
            mergePrivateVideos()
        })
    }

    // Runs on the caller's thread, inside restoreFromDatabase's transaction.
    private fun mergePrivateVideos() {
        run {
            // Every row of the private-video table is visited once; records are matched to video
            // rows by videoId through the map built next.
            val privateVideos = database.privateVideoDao().getAll()
            val videoMap = LinkedHashMap<Long, Video>()
            for (video in database.videoDao().getAllVideos()) {
                videoMap[video.videoId] = video
            }

            for (privateVideo in privateVideos) {
                // The flag is set to true before the lookup, so the null check further down always
                // takes its first branch and every matched video ends up marked private.
                privateVideo.isPrivateVideo = true
                val video = videoMap[privateVideo.videoId]
                // With no video row for this id, a Video built from the private record is inserted
                // and the private row deleted, moving the record across tables.
                if (video == null) {
                    database.videoDao().insert(Video(privateVideo))
                    database.privateVideoDao().deleteById(privateVideo.videoId)
                    continue
                }
                val isPrivate = if (privateVideo.isPrivateVideo != null) {
                    privateVideo.isPrivateVideo
                } else {
                    false
                }
                // An existing video only gets its private flag updated; the private row is kept in
                // that case.
                video.isPrivateVideo = isPrivate
                database.videoDao().update(video)
            }
        }
    }

    /**
     * Copies each temporary file named in the config map back into the media collection, skipping
     * entries whose temporary path is already in the stored "private_restore_list". Progress is
     * persisted per entry, so an interrupted run resumes where it stopped; once every value is
     * recorded, the completion flag is set and the private directory delete is attempted. Any
     * exception, including a ClassCastException from a non-string key or value, ends the whole run
     * and is printed.
     */
    private suspend fun restoreVideosFromMap(privateDir: File, configMap: Map<*, *>) {
        try {
            // first() reads the current DataStore snapshot once; a missing flag counts as false.
            val isRestoreCompleted = application.dataStore.data
                .map { it[booleanPreferencesKey("private_restore_completed")] ?: false }
                .first()
            if (isRestoreCompleted) {
                return
            }
            // Copied into a HashSet because the stored set is read-only and entries are added
            // below; the whole set is written back after each success.
            val movedSet = HashSet(
                application.dataStore.data
                    .map { it[stringSetPreferencesKey("private_restore_list")] ?: emptySet() }
                    .first()
            )

            for ((originPath, tempPath) in configMap.entries) {
                if (movedSet.contains(tempPath as String)) {
                    continue
                }
                val tempFile: File
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android 10 and later the temporary path may hold a URL-encoded relative
                    // path: the text after the first "%2F" is decoded and resolved under
                    // privateDir. For "a%2Fb%2Fc.mp4" it takes "b%2Fc.mp4", decodes it to
                    // "b/c.mp4" and uses privateDir/b/c.mp4. Without "%2F" the value is used as a
                    // plain path.
                    var correctPath = tempPath.substringAfter("%2F", "")
                    if (TextUtils.isEmpty(correctPath)) {
                        tempFile = File(tempPath)
                    } else {
                        try {
                            // If decoding fails the undecoded text is kept and still resolved
                            // under privateDir.
                            correctPath = URLDecoder.decode(correctPath, "UTF-8")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        tempFile = File(privateDir, correctPath)
                    }
                } else {
                    tempFile = File(tempPath)
                }

                // Entries whose temporary file no longer exists are skipped without being
                // recorded, so they keep the completion check below from passing.
                if (!tempFile.exists()) {
                    continue
                }
                val originFile = File(originPath as String)
                // On Android 10 and later the temporary file is inserted into MediaStore under
                // Movies with the original file's name; only a non-null Uri counts as success,
                // after which the set is persisted and that row is read back into the database.
                // Without legacy mode nothing happens, and continue still keeps the copy path
                // below from running.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (Environment.isExternalStorageLegacy()) {
                        val values = ContentValues()
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, originFile.name)
                        val insertTargetFileUri = MediaStoreHelper.insertVideo(
                            application.contentResolver,
                            tempFile.path,
                            Environment.DIRECTORY_MOVIES,
                            values
                        )
                        if (insertTargetFileUri != null) {
                            movedSet.add(tempPath)
                            application.dataStore.edit {
                                it[stringSetPreferencesKey("private_restore_list")] = movedSet
                            }
                            updateVideoFromUri(insertTargetFileUri)
                        }
                    }
                    continue
                }
                // Before Android 10 the bytes are copied to the original path and the media
                // scanner is asked to index it; here the entry is added to movedSet and persisted
                // only in the scanner callback, not in this loop.
                val input = FileInputStream(tempFile)
                val output = FileOutputStream(originFile)
                if (MediaStoreHelper.copy(input, output)) {
                    MediaScannerConnection.scanFile(
                        application,
                        arrayOf(originFile.path), arrayOf("video/*")
                    ) { path, uri ->
                        onRestoredEntryScanned(movedSet, tempPath, path, uri)
                    }
                }
            }

            // The completion flag is written only when movedSet holds exactly as many paths as the
            // map has values and every value is among them; otherwise the method returns and the
            // next scan tries again.
            if (movedSet.size != configMap.values.size) {
                return
            }
            var isAllRestored = true
            for (tempPath in configMap.values) {
                if (!movedSet.contains(tempPath as String)) {
                    isAllRestored = false
                    return
                }
            }
            application.dataStore.edit {
                it[booleanPreferencesKey("private_restore_completed")] = isAllRestored
            }
            // File.delete removes a directory only when it is already empty; its result is not
            // checked.
            privateDir.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Scanner callback for a restored config entry: on a new IO coroutine it adds tempPath to the
     * shared movedSet, persists the whole set, then refreshes the database from the scanned Uri,
     * or from the reported path parsed as a Uri when no Uri came back and the path is non-empty.
     */
    private fun onRestoredEntryScanned(
        movedSet: HashSet<String>,
        tempPath: String,
        path: String?,
        uri: Uri?
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            movedSet.add(tempPath)
            application.dataStore.edit {
                it[stringSetPreferencesKey("private_restore_list")] = movedSet
            }

            uri?.let {
                updateVideoFromUri(it)
            } ?: run {
                if (!TextUtils.isEmpty(path)) {
                    updateVideoFromUri(Uri.parse(path))
                }
            }
        }
    }

    /**
     * Fire-and-forget restore of the recycle-bin folder .<packageName>/.nomedia/video/recycleBin
     * under the external storage root. afterDelete = true makes restoreVideoFiles keep each file's
     * own name and use the recycle-bin DataStore keys; on Android 10 and later it runs only in
     * legacy storage mode.
     */
    private fun restoreRecycleBin() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val recycleBinDir = File(
                    Environment.getExternalStorageDirectory(),
                    ".${application.packageName}/.nomedia/video/recycleBin"
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!Environment.isExternalStorageLegacy()) {
                        return@launch
                    }
                    restoreVideoFiles(recycleBinDir, true)
                } else {
                    restoreVideoFiles(recycleBinDir, true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Moves every plain file directly inside srcFile back into the media collection, shared by the
     * private-folder fallback (afterDelete false) and the recycle bin (afterDelete true); the flag
     * selects which DataStore flag and list track progress. Sub-directories are ignored, and a
     * missing, empty or already-completed source returns at once.
     */
    private suspend fun restoreVideoFiles(srcFile: File, afterDelete: Boolean) {
        if (!srcFile.exists()) {
            return
        }

        var restoreFlag = "private_restore_completed"
        var restoreListKey = "private_restore_list"
        if (afterDelete) {
            restoreFlag = "recycle_bin_restore_completed"
            restoreListKey = "recycle_bin_restore_list"
        }
        val isRestoreDone = application.dataStore.data
            .map { it[booleanPreferencesKey(restoreFlag)] ?: false }
            .first()
        if (isRestoreDone) {
            return
        }

        // listFiles returns null when srcFile is not a readable directory, which the next check
        // treats like an empty folder.
        val files = srcFile.listFiles {
            return@listFiles it.isFile
        }
        if (files == null || files.isEmpty()) {
            return
        }
        val movedSet = HashSet(
            application.dataStore.data
                .map { it[stringSetPreferencesKey(restoreListKey)] ?: emptySet() }
                .first()
        )
        for (videoFile in files) {
            // Progress is keyed by the source file's full path, so a renamed source file would be
            // treated as new.
            if (!videoFile.exists() || movedSet.contains(videoFile.path)) {
                continue
            }
            var targetFile = videoFile
            if (!afterDelete) {
                // For private-folder files the original path is the source path up to its first
                // underscore: "/x/y/clip.mp4_17" restores to "/x/y/clip.mp4". A path with no
                // underscore gives the empty fallback and the file is skipped.
                val replace = videoFile.path.substringBefore("_", "")
                if (TextUtils.isEmpty(replace)) {
                    continue
                }
                targetFile = File(replace)
            }
            // On Android 10 and later only the target's file name is used, as DISPLAY_NAME; the
            // file inserted is the source file itself, filed under Movies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Environment.isExternalStorageLegacy()) {
                    val values = ContentValues()
                    values.put(
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        targetFile.name
                    )
                    val insertTargetFileUri = MediaStoreHelper.insertVideo(
                        application.contentResolver,
                        videoFile.path,
                        Environment.DIRECTORY_MOVIES,
                        values
                    )
                    if (insertTargetFileUri != null) {
                        movedSet.add(videoFile.path)
                        application.dataStore.edit {
                            it[stringSetPreferencesKey(restoreListKey)] = movedSet
                        }
                        updateVideoFromUri(insertTargetFileUri)
                    }
                }
            } else {
                // Before Android 10 the file is copied to targetFile (the source's own path for
                // the recycle bin) and scanned; progress is recorded only in the scanner callback.
                val input = FileInputStream(videoFile)
                val output = FileOutputStream(targetFile)
                val copied = MediaStoreHelper.copy(input, output)
                if (copied) {
                    MediaScannerConnection.scanFile(
                        application,
                        arrayOf(targetFile.path), arrayOf("video/*")
                    ) { path, uri ->
                        onRestoredFileScanned(
                            movedSet,
                            restoreListKey,
                            videoFile,
                            path,
                            uri
                        )
                    }
                }
            }
        }
        // Completion requires the recorded count to equal the number of files listed on this run
        // and every listed path to be recorded; only then is the flag written and the source
        // directory delete attempted.
        if (movedSet.size == files.size) {
            var isAllRestored = true
            for (videoFile in files) {
                if (!movedSet.contains(videoFile.path)) {
                    isAllRestored = false
                }
            }
            application.dataStore.edit {
                it[booleanPreferencesKey(restoreFlag)] = isAllRestored
            }
            srcFile.delete()
        }
    }

    /**
     * Scanner callback for restoreVideoFiles: records the source path under listKey on a new IO
     * coroutine, then refreshes the database from the Uri, or from the parsed path when the Uri is
     * null.
     */
    private fun onRestoredFileScanned(
        movedSet: HashSet<String>,
        listKey: String,
        sourceFile: File,
        path: String?,
        uri: Uri?
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            movedSet.add(sourceFile.path)
            application.dataStore.edit {
                it[stringSetPreferencesKey(listKey)] = movedSet
            }

            uri?.let {
                updateVideoFromUri(it)
            } ?: run {
                if (!TextUtils.isEmpty(path)) {
                    updateVideoFromUri(Uri.parse(path))
                }
            }
        }
    }

    /**
     * Full resync with MediaStore, returned as LiveData that emits null on success or the caught
     * exception. Rows are read in TITLE order; unseen ids are inserted, known ids are updated only
     * when a field changed, and known non-private records with no matching readable row are
     * deleted along with their thumbnail file. A null cursor ends the block without emitting
     * anything. After the cursor is closed it starts both file restores, which run on their own,
     * merges the private table synchronously, and only then emits.
     */
    fun scanVideos() = liveData<Exception?>(Dispatchers.IO) {
        Log.e("video", "scanVideo")
        try {
            val cursor = application.contentResolver
                .query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.WIDTH,
                        MediaStore.Video.Media.HEIGHT,
                        MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.DATE_TAKEN,
                        MediaStore.Video.Media.DATE_ADDED,
                        MediaStore.Video.Media.DATE_MODIFIED
                    ), null, null, MediaStore.Video.Media.TITLE
                )
                ?: return@liveData
            val idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID)
            val dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA)
            val displayNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)
            val sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE)
            val durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION)
            val widthIndex = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)
            val heightIndex = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)
            val mimeTypeIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)
            val dateTakenIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN)
            val dateAddedIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)
            val dateModifiedIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)
            // An empty cursor skips the loop and falls to deleteAll, which empties the video
            // table, private records included.
            if (cursor.moveToFirst()) {
                // Snapshot of all stored videos keyed by id; ids seen in the cursor are removed,
                // so what remains afterwards is the set of records to consider for deletion.
                val map = LinkedHashMap<Long, Video>()
                database.videoDao().getAllVideos().forEach {
                    map[it.videoId] = it
                }
                Log.e("video", "getAllVideos:$map")
                do {
                    val mimeType = cursor.getString(mimeTypeIndex)
                    // Some video type may not supported now
                    if (isUnsupportedMime(mimeType)) {
                        // continue in a do-while jumps to the condition, so moveToNext still
                        // advances the cursor.
                        continue
                    }
                    val id = cursor.getLong(idIndex)
                    val path = cursor.getString(dataIndex)
                    val contentUri =
                        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                    // canOpenUri opens and closes a stream to prove the content is readable. Rows
                    // skipped here, or for an unsupported type, stay in the map and are treated as
                    // vanished below.
                    if (!canOpenUri(application, contentUri) || TextUtils.isEmpty(path)) {
                        continue
                    }

                    val displayName = cursor.getString(displayNameIndex)
                    // The title is the display name minus its last extension: "my.clip.mp4" gives
                    // "my.clip", and a name with no dot is kept whole.
                    val title = displayName.substringBeforeLast(".")
                    val dateModified = cursor.getLong(dateModifiedIndex)
                    var size = cursor.getLong(sizeIndex)
                    // When MediaStore reports zero or a negative size the file's length is used;
                    // File.length gives 0 for a missing file, and size 0 stops the follow-up
                    // saveVideo call.
                    if (size <= 0) {
                        size = File(path).length()
                    }
                    // Check whether already exists in database
                    val oldVideo = map[id]
                    if (oldVideo == null) {
                        // A path with no parent directory has no folder to group under, so the row
                        // is skipped.
                        val parentFile = File(path).parentFile ?: continue
                        // substringAfterLast returns the whole name when there is no dot, so
                        // "CLIP" yields the extension "clip"; Locale.US keeps lowercasing
                        // independent of the device language.
                        val extension = displayName.substringAfterLast(".")
                            .lowercase(Locale.US)
                        val duration = cursor.getLong(durationIndex)
                        val width = cursor.getInt(widthIndex)
                        val height = cursor.getInt(heightIndex)
                        var dateTaken = cursor.getLong(dateTakenIndex)
                        val dateAdded = cursor.getLong(dateAddedIndex)
                        // DATE_TAKEN is in milliseconds and DATE_ADDED in seconds, hence the
                        // factor: a DATE_ADDED of 100 becomes 100000 ms.
                        if (dateTaken <= 0) {
                            dateTaken = dateAdded * 1000
                        }
                        val now = System.currentTimeMillis()
                        // Recent means taken within the last week and not in the future: three
                        // days ago is recent, eight days ago is not, and a timestamp ahead of now
                        // is not.
                        val isRecentlyAdded =
                            System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS <= dateTaken && dateTaken <= now
                        val video = Video(
                            id,
                            contentUri.toString(),
                            path,
                            displayName,
                            title,
                            extension,
                            size,
                            duration,
                            width,
                            height,
                            mimeType,
                            dateTaken,
                            dateModified,
                            parentFile.name,
                            parentFile.path,
                            isRecentlyAdded,
                            0L
                        )
                        Log.e("video", "insert:$video")
                        database.videoDao().insert(video)
                        // After the insert, saveVideo writes the same row again on the thread
                        // pool, and only when a size is known.
                        if (size != 0L) {
                            saveVideo(video)
                        }
                    } else {
                        // Removing the id marks this record as still present in MediaStore,
                        // protecting it from the deletion pass after the loop.
                        map.remove(id)
                        // Update the video if necessary
                        var isNeedUpdate = false
                        // A changed path updates the folder fields only when the parent directory
                        // changed too, so a rename within the same folder keeps them.
                        if (!TextUtils.equals(oldVideo.path, path)) {
                            oldVideo.path = path
                            val parentFile = File(path).parentFile
                            if (parentFile != null) {
                                if (!TextUtils.equals(parentFile.path, oldVideo.folderPath)) {
                                    oldVideo.folderPath = parentFile.path
                                    oldVideo.folderName = parentFile.name
                                }
                            }
                            isNeedUpdate = true
                        }
                        if (!TextUtils.equals(oldVideo.displayName, displayName)) {
                            oldVideo.displayName = displayName
                            isNeedUpdate = true
                        }
                        if (!TextUtils.equals(oldVideo.title, title)) {
                            oldVideo.title = title
                            isNeedUpdate = true
                        }
                        if (oldVideo.dateModified != dateModified) {
                            oldVideo.dateModified = dateModified
                            isNeedUpdate = true
                        }
                        if (oldVideo.size != size) {
                            oldVideo.size = size
                            isNeedUpdate = true
                        }
                        // A watched video no longer counts as recently added
                        if (oldVideo.lastWatchTime != Long.MIN_VALUE && oldVideo.isRecentAdded) {
                            oldVideo.isRecentAdded = false
                            isNeedUpdate = true
                        } else if (oldVideo.lastWatchTime == Long.MIN_VALUE) {
                            val now = System.currentTimeMillis()
                            val isRecentlyAdded =
                                System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS <= oldVideo.dateTaken &&
                                        oldVideo.dateTaken <= now
                            if (isRecentlyAdded != oldVideo.isRecentAdded) {
                                oldVideo.isRecentAdded = isRecentlyAdded
                                isNeedUpdate = true
                            }
                        }
                        // A null flag becomes false; this matters because the deletion pass below
                        // only removes records whose flag is explicitly false.
                        if (oldVideo.isPrivateVideo == null) {
                            oldVideo.isPrivateVideo = false
                            isNeedUpdate = true
                        }
                        Log.e("video", "isNeedUpdate:$isNeedUpdate")
                        if (isNeedUpdate) {
                            database.videoDao().update(oldVideo)
                        }
                        if (size != 0L) {
                            saveVideo(oldVideo)
                        }
                    }
                } while (cursor.moveToNext())
                // Videos left in the map are no longer in the media store
                if (map.isNotEmpty()) {
                    // Each leftover record is re-read from the database, and only one with an
                    // explicit false private flag is deleted; private records and null flags
                    // survive even though MediaStore no longer lists them.
                    for (video in map.values) {
                        val dbVideo = database.videoDao().findVideoById(video.videoId)
                        if (dbVideo != null && dbVideo.isPrivateVideo != null && !dbVideo.isPrivateVideo) {
                            database.videoDao().delete(dbVideo)
                            if (!TextUtils.isEmpty(dbVideo.thumbnail)) {
                                val file = File(dbVideo.thumbnail)
                                if (file.exists()) {
                                    file.delete()
                                }
                            }
                        }
                    }
                }
            } else {
                database.videoDao().deleteAll()
            }
            cursor.close()
            // restorePrivateFolder and restoreRecycleBin only launch coroutines, so they may still
            // be running after the emit below; restoreFromDatabase runs to completion first.
            restorePrivateFolder()
            restoreRecycleBin()
            restoreFromDatabase()
            emit(null)
        } catch (e: Exception) {
            e.printStackTrace()
            emit(e)
        }
    }

    /**
     * Single-Uri version of the scan, run on a GlobalScope IO coroutine and returning at once;
     * restores and callers use it to pull one new or moved file into the database. Unlike
     * scanVideos it takes the title from MediaStore's TITLE column, never deletes records, leaves
     * null private flags alone and calls saveVideo even when the size is 0. Errors are printed and
     * swallowed.
     */
    fun updateVideoFromUri(scanUri: Uri, resultBack: VideoScanCallback? = null) {
        Log.e("video", "scanVideo2")
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val cursor =
                    application.contentResolver.query(
                        scanUri, arrayOf(
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.TITLE,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.WIDTH,
                            MediaStore.Video.Media.HEIGHT,
                            MediaStore.Video.Media.MIME_TYPE,
                            MediaStore.Video.Media.DATE_TAKEN,
                            MediaStore.Video.Media.DATE_ADDED,
                            MediaStore.Video.Media.DATE_MODIFIED
                        ),
                        null, null, MediaStore.Video.Media.TITLE
                    ) ?: return@launch
                val idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID)
                val dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA)
                val displayNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)
                val titleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE)
                val sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE)
                val durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION)
                val widthIndex = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH)
                val heightIndex = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT)
                val mimeTypeIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)
                val dateTakenIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN)
                val dateAddedIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)
                val dateModifiedIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)
                if (cursor.moveToFirst()) {
                    // The whole video table is loaded on every call just to look up the ids this
                    // cursor returns.
                    val map = LinkedHashMap<Long, Video>()
                    database.videoDao().getAllVideos().forEach {
                        map[it.videoId] = it
                    }
                    do {
                        val mimeType = cursor.getString(mimeTypeIndex)
                        if (isUnsupportedMime(mimeType)) {
                            continue
                        }
                        val id = cursor.getLong(idIndex)
                        val path = cursor.getString(dataIndex)
                        val contentUri =
                            ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                        if (!canOpenUri(application, contentUri) || TextUtils.isEmpty(path)) {
                            continue
                        }
                        val displayName = cursor.getString(displayNameIndex)
                        val title = cursor.getString(titleIndex)
                        val dateModified = cursor.getLong(dateModifiedIndex)
                        var size = cursor.getLong(sizeIndex)
                        if (size <= 0) {
                            size = File(path).length()
                        }
                        val oldVideo = map[id]
                        if (oldVideo == null) {
                            val parentFile = File(path).parentFile ?: continue
                            val extension = displayName.substringAfterLast(".")
                                .lowercase(Locale.US)
                            val duration = cursor.getLong(durationIndex)
                            val width = cursor.getInt(widthIndex)
                            val height = cursor.getInt(heightIndex)
                            var dateTaken = cursor.getLong(dateTakenIndex)
                            val dateAdded = cursor.getLong(dateAddedIndex)
                            if (dateTaken <= 0) {
                                dateTaken = dateAdded * 1000
                            }
                            val now = System.currentTimeMillis()
                            val isRecentlyAdded =
                                System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS <= dateTaken && dateTaken <= now
                            val video = Video(
                                id,
                                contentUri.toString(),
                                path,
                                displayName,
                                title,
                                extension,
                                size,
                                duration,
                                width,
                                height,
                                mimeType,
                                dateTaken,
                                dateModified,
                                parentFile.name,
                                parentFile.path,
                                isRecentlyAdded,
                                0L
                            )
                            Log.e("video", "insert2:$video")
                            database.videoDao().insert(video)
                            saveVideo(video)
                            // A newly inserted row needs none of the comparisons that follow, so
                            // the loop moves on to the next row.
                            continue
                        }
                        var isNeedUpdate = false
                        if (!TextUtils.equals(oldVideo.path, path)) {
                            oldVideo.path = path
                            val parentFile = File(path).parentFile
                            if (parentFile != null) {
                                if (!TextUtils.equals(parentFile.path, oldVideo.folderPath)) {
                                    oldVideo.folderPath = parentFile.path
                                    oldVideo.folderName = parentFile.name
                                }
                            }
                            isNeedUpdate = true
                        }
                        if (!TextUtils.equals(oldVideo.displayName, displayName)) {
                            oldVideo.displayName = displayName
                            isNeedUpdate = true
                        }
                        if (!TextUtils.equals(oldVideo.title, title)) {
                            oldVideo.title = title
                            isNeedUpdate = true
                        }
                        if (oldVideo.size != size) {
                            oldVideo.size = size
                            isNeedUpdate = true
                        }
                        if (oldVideo.dateModified != dateModified) {
                            oldVideo.dateModified = dateModified
                            isNeedUpdate = true
                        }
                        // Same recent-flag rule as in scanVideos: any watched video loses the
                        // flag, and an unwatched one follows the one-week window.
                        if (oldVideo.lastWatchTime != Long.MIN_VALUE && oldVideo.isRecentAdded) {
                            oldVideo.isRecentAdded = false
                            isNeedUpdate = true
                        } else if (oldVideo.lastWatchTime == Long.MIN_VALUE) {
                            val now = System.currentTimeMillis()
                            val isRecentlyAdded =
                                System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS <= oldVideo.dateTaken &&
                                        oldVideo.dateTaken <= now
                            if (isRecentlyAdded != oldVideo.isRecentAdded) {
                                oldVideo.isRecentAdded = isRecentlyAdded
                                isNeedUpdate = true
                            }
                        }
                        Log.e("video", "isNeedUpdate2:$isNeedUpdate")
                        if (isNeedUpdate) {
                            database.videoDao().update(oldVideo)
                        }
                        saveVideo(oldVideo)
                    } while (cursor.moveToNext())
                }
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Videos whose date_taken lies within the last 30 days and whose private flag matches
     * isPrivate, ordered by the given column. order and the direction are pasted into the SQL text
     * unescaped, so order must be a valid column expression of the video table.
     */
    fun getRecentVideos(
        folderPath: String,
        order: String,
        isAsc: Boolean,
        isPrivate: Boolean
    ): LiveData<List<Video>> {
        val thirtyDaysAgo = getThirtyDaysAgoMillis()
        val orderDirection = if (isAsc) "ASC" else "DESC"
        val privateSelection = if (isPrivate) "1" else "0"
        val sql =
            "SELECT * FROM video WHERE date_taken >= $thirtyDaysAgo and is_private_video = $privateSelection ORDER BY $order $orderDirection"
        return database.videoDao().queryVideos(SimpleSQLiteQuery(sql))
    }

    /**
     * Calendar subtracts 30 calendar days from the current local time, rolling over month and year
     * boundaries.
     */
    private fun getThirtyDaysAgoMillis(): Long {
        val instance = Calendar.getInstance()
        instance.add(Calendar.DAY_OF_MONTH, -30)
        return instance.timeInMillis
    }

    /**
     * Matching is on the stored uri text, which scans write as the MediaStore content Uri with the
     * id appended.
     */
    fun getVideoByUri(uri: Uri) = liveData(Dispatchers.IO) {
        emit(database.videoDao().getVideoByUri(uri.toString()))
    }

    fun getVideoById(id: Long) = liveData(Dispatchers.IO) {
        emit(database.videoDao().getVideoById(id))
    }

    /**
     * Non-private videos of one playlist, oldest addition first by the join row's updateTime. pId
     * is a Long, so interpolating it cannot break the SQL text; the WHERE on playlist.pId drops
     * rows the left joins would leave unmatched.
     */
    fun getPlaylistVideos(pId: Long): LiveData<List<Video>> {
        val playListSql =
            SimpleSQLiteQuery(
                "select video.video_id,video.title," +
                        "video.uri,video.path," +
                        "video.display_name,video.extension," +
                        "video.size,video.duration," +
                        "video.mime_type,video.date_taken," +
                        "video.date_modified,video.thumbnail," +
                        "video.is_private_video," +
                        "video.last_watch_time," +
                        "video.last_playback_time," +
                        "video.height,video.width," +
                        "video.folder_path from video " +
                        "left join videoPlayList on video.video_id=videoPlayList.vId " +
                        "left join playlist on videoPlayList.pId=playlist.pId " +
                        "where playlist.pId = $pId and video.is_private_video = 0 " +
                        "order by videoPlayList.updateTime asc"
            )
        return database.videoPlayListDao().queryPlayListVideos(playListSql)
    }

    fun getVideosByFolderPaths(folderPathList: List<String>) = liveData(Dispatchers.IO) {
        // The filter runs in memory over the whole table and matches folder paths exactly, so a
        // sub-folder's videos are not included.
        emit(database.videoDao().getAllVideos().filter { folderPathList.contains(it.folderPath) })
    }

    fun getFolderVideos(
        folderPath: String,
        order: String,
        isAsc: Boolean,
        isPrivate: Boolean
    ): LiveData<List<Video>> {
        val orderDirection = if (isAsc) "ASC" else "DESC"
        val privateSelection = if (isPrivate) "1" else "0"
        // folderPath goes through sqlEscapeString, which quotes it and doubles any single quotes,
        // so "Bob's" becomes 'Bob''s'; order is still inserted raw.
        val query = SimpleSQLiteQuery(
            "SELECT * FROM video WHERE folder_path = ${
                DatabaseUtils.sqlEscapeString(
                    folderPath
                )
            } and is_private_video = $privateSelection ORDER BY $order $orderDirection"
        )
        return database.videoDao().queryVideos(query)
    }

    /**
     * True only when the provider hands back a non-null stream, which is closed at once; any
     * exception while opening, such as a missing file or denied permission, yields false.
     */
    fun canOpenUri(context: Context, uri: Uri): Boolean {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri)
            if (inputStream != null) {
                inputStream.close()
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    suspend fun loadVideoRecord(localId: Int) = database.videoDao().loadVideoRecord(localId)

    /**
     * Fire-and-forget update on the five-thread pool; it writes the object's state at the moment
     * the coroutine runs, so changes made to it before then are included.
     */
    private fun saveVideo(video: Video) {
        GlobalScope.launch(threadPool) {
            database.videoDao().update(video)
        }
    }

    /**
     * Recomputes size, count and thumbnail for every playlist, then emits Unit once all are
     * written. Private or missing videos are left out of all three but their join rows are only
     * dropped from the in-memory list, not from the table. Example: join rows for A (private, 10
     * bytes), B (20 bytes, thumbnail "b.jpg") and a missing id give size 20, count 1 and thumbnail
     * "b.jpg". A playlist whose count reaches 0 is deleted.
     */
    fun getPlaylists() = liveData(Dispatchers.IO) {
        for (playList in database.playListDao().getPlayLists()) {
            val playListVideos = database.videoPlayListDao().getByPlayListId(playList.pId)
            val removedList = ArrayList<VideoPlayList>()
            var totalSize = 0L
            var thumbnail = ""
            for (playListVideo in playListVideos) {
                val video = database.videoDao().findVideoById(playListVideo.vId)
                if (video != null) {
                    if (!video.isPrivateVideo) {
                        totalSize += video.size
                        // The thumbnail is that of the first counted video in join-row order; an
                        // empty thumbnail there lets a later video's be taken.
                        if (thumbnail.length == 0) {
                            thumbnail = video.thumbnail
                        }
                    } else {
                        removedList.add(playListVideo)
                    }
                } else {
                    removedList.add(playListVideo)
                }
            }
            playListVideos.removeAll(removedList)
            playList.size = totalSize
            playList.videoCount = playListVideos.size
            if (!TextUtils.equals(playList.thumbnail, thumbnail)) {
                playList.thumbnail = thumbnail
            }
            if (playList.videoCount == 0) {
                database.playListDao().delete(playList)
            } else {
                database.playListDao().update(playList)
            }
        }
        emit(Unit)
    }

    /**
     * Same recomputation as getPlaylists for one playlist; it mutates the given object, so the
     * caller sees the new values, and deletes the playlist when no countable video remains.
     */
    suspend fun refreshPlayList(playList: PlayList) {
        val playListVideos = database.videoPlayListDao().getByPlayListId(playList.pId)
        val removedList = ArrayList<VideoPlayList>()
        var totalSize = 0L
        var thumbnail = ""
        for (playListVideo in playListVideos) {
            val video = database.videoDao().findVideoById(playListVideo.vId)
            if (video != null) {
                if (!video.isPrivateVideo) {
                    totalSize += video.size
                    if (thumbnail.length == 0) {
                        thumbnail = video.thumbnail
                    }
                } else {
                    removedList.add(playListVideo)
                }
            } else {
                removedList.add(playListVideo)
            }
        }
        playListVideos.removeAll(removedList)
        playList.size = totalSize
        playList.videoCount = playListVideos.size
        if (!TextUtils.equals(playList.thumbnail, thumbnail)) {
            playList.thumbnail = thumbnail
        }
        if (playList.videoCount == 0) {
            database.playListDao().delete(playList)
        } else {
            database.playListDao().update(playList)
        }
    }

    suspend fun countVideos(): Int {
        return database.videoDao().getVideoCount()
    }

    /**
     * Returns how many rows carry this video's id; 0 means it is not stored.
     */
    suspend fun existsVideo(video: Video): Int {
        return database.videoDao().countVideoById(video.videoId)
    }

    /**
     * Adds a join row for each video not yet in the playlist, stamped with the current time so
     * getPlaylistVideos lists it after older entries; duplicates are skipped. The playlist is then
     * recomputed and the same, mutated object emitted.
     */
    fun addVideosToPlaylist(videoLists: List<Video>, playList: PlayList) = liveData(Dispatchers.IO) {
        for (video in videoLists) {
            if (database.videoPlayListDao().find(playList.pId, video.videoId).isEmpty()) {
                database.videoPlayListDao().insert(
                    VideoPlayList(
                        vId = video.videoId,
                        pId = playList.pId,
                        updateTime = System.currentTimeMillis()
                    )
                )
            }
        }
        refreshPlayList(playList)
        emit(playList)
    }

    /**
     * Fire-and-forget: one insert per video on an IO coroutine with no surrounding transaction, so
     * a failure part-way leaves the earlier inserts in place.
     */
    fun insertVideos(videoList: List<Video>) {
        if (videoList.isEmpty()) return
        MainScope().launch(Dispatchers.IO) {
            for (v in videoList) {
                database.videoDao().insert(v)
            }
        }
    }

    /**
     * Emits PlayListExistsException when a playlist with this title exists, null on success, or
     * the caught exception, so observers must check the type of what they receive.
     */
    fun createPlaylist(videoId: Long, title: String) = liveData<Any?>(Dispatchers.IO) {
        try {
            if (database.playListDao().getPlayListByTitle(title) != null) {
                emit(PlayListExistsException())
                return@liveData
            }
            database.playListDao().insertPlayList(videoId, title)
            emit(null)
        } catch (e: Exception) {
            e.printStackTrace()
            emit(e)
        }
    }

    /**
     * Changes only the stored title; the file, its display name and path stay as they are.
     */
    fun renameVideo(video: Video, title: String) = liveData(Dispatchers.IO) {
        video.title = title
        database.videoDao().update(video)
        emit(video)
    }

    /**
     * Does nothing for a null Uri. Both calls only launch coroutines, so the insert and the rescan
     * run with no ordering between them, and the try catches only errors thrown while launching.
     */
    fun insertVideoAndScan(video: Video, uri: Uri?) {
        if (uri != null) {
            try {
                insertVideos(listOf(video))
                updateVideoFromUri(uri)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Rewrites only the database records, not the files: folder "/m/Trips" and display name
     * "a.mp4" give path "/m/Trips/a.mp4" and folder name "Trips". Runs in the background with
     * nothing to wait on; moveVideos does the same but emits when done.
     */
    fun addVideosToFolder(videoList: List<Video>, path: String) {
        if (videoList.isEmpty()) return
        MainScope().launch(Dispatchers.IO) {
            val folder = File(path)
            for (video in videoList) {
                video.path = File(folder, video.displayName).path
                video.folderPath = folder.path
                video.folderName = folder.name
                database.videoDao().update(video)
            }
        }
    }

    fun updateVideoNameAndPath(videoId: Long, title: String, displayName: String, path: String) {
        MainScope().launch(Dispatchers.IO) {
            database.videoDao().updateNameAndPath(videoId, title, displayName, path)
        }
    }

    /** The record of [video] now points at [path], its copy in the private vault, and is private. */
    fun updateVideoPath(video: Video, path: String) {
        // The fields change on the caller's thread before the launch, so the caller's object
        // reflects them at once even though the write comes later.
        video.path = path
        video.isPrivateVideo = true
        MainScope().launch(Dispatchers.IO) {
            database.videoDao().update(video)
        }
    }

    fun renameVideoInDb(video: Video, title: String) {
        MainScope().launch(Dispatchers.IO) {
            // Unlike updateVideoPath, the title is set inside the IO coroutine, so the caller's
            // object changes only when that coroutine runs.
            video.title = title
            database.videoDao().update(video)
        }
    }

    fun getPlaylistByTitle(title: String) = liveData(Dispatchers.IO) {
        emit(database.playListDao().getPlayListByTitle(title))
    }

    /**
     * Appends videos not yet in the playlist and bumps its count and size by what was added,
     * emitting the playlist's name and the number of videos added. Example: count 2 and size 50
     * with a list of three videos, one already present, gives count 4, size 50 plus the two new
     * sizes, and the pair (name, 2).
     */
    fun updatePlaylistStats(playListId: Long, videoList: List<Video>) = liveData(Dispatchers.IO) {
        var thumbnail = ""
        var addedSize = 0L
        var addedCount = 0
        var newCount = 0
        val playList = database.playListDao().getPlayListById(playListId)
        for (video in videoList) {
            // The candidate thumbnail is the first video in the list with a non-empty one, whether
            // or not that video is new to the playlist.
            if (thumbnail.length == 0) {
                thumbnail = video.thumbnail
            }
            if (database.videoPlayListDao().find(playList.pId, video.videoId).size == 0) {
                addedSize += video.size
                addedCount++
                newCount++
                val currentTimeMillis = System.currentTimeMillis()
                database.videoPlayListDao().insert(
                    VideoPlayList(
                        vId = video.videoId,
                        pId = playList.pId,
                        updateTime = currentTimeMillis
                    )
                )
            }
        }
        val oldThumbnail = playList.thumbnail
        // ?: replaces only a null thumbnail; an existing one, even an empty string, is kept.
        playList.thumbnail = oldThumbnail ?: thumbnail
        playList.videoCount = playList.videoCount + addedCount
        playList.size = playList.size + addedSize
        database.playListDao().update(playList)
        emit(Pair(playList.name, newCount))
    }

    /**
     * Deletes the playlist row, then fetches and deletes its join rows by pId; emits null on
     * success or the caught exception.
     */
    fun deletePlaylist(item: PlayList) = liveData<Exception?>(Dispatchers.IO) {
        try {
            database.playListDao().delete(item)
            val playListVideos = database.videoPlayListDao().getByPlayListId(item.pId)
            database.videoPlayListDao().deleteAll(playListVideos)
            emit(null)
        } catch (e: Exception) {
            e.printStackTrace()
            emit(e)
        }
    }

    /**
     * Removes only the database records; the files are not touched. The same list is emitted back.
     */
    fun deleteVideos(videoList: List<Video>) = liveData(Dispatchers.IO) {
        for (video in videoList) {
            database.videoDao().delete(video)
        }
        emit(videoList)
    }

    fun deleteFolders(folderPathList: List<String>) = liveData(Dispatchers.IO) {
        // Exact folder-path matches over the whole table, filtered in memory; the deleted records
        // are emitted so the caller can act on their files.
        val videos = database.videoDao().getAllVideos().filter { folderPathList.contains(it.folderPath) }
        for (video in videos) {
            database.videoDao().delete(video)
        }
        emit(videos)
    }

    fun moveVideos(videos: List<Video>, path: String) = liveData(Dispatchers.IO) {
        val folder = File(path)
        for (video in videos) {
            video.path = File(folder, video.displayName).path
            video.folderPath = folder.path
            video.folderName = folder.name
            database.videoDao().update(video)
        }
        emit(videos)
    }

    fun getVideosInFolders(folderPathList: List<String>) = liveData(Dispatchers.IO) {
        emit(database.videoDao().getAllVideos().filter { folderPathList.contains(it.folderPath) })
    }

    fun getAllPlaylists(): LiveData<*> {
        return database.playListDao().getAllPlayLists()
    }

    /**
     * Whole-table list filtered by privacy and sorted by the raw order column. If the DAO call
     * throws, an empty MutableLiveData that never emits is returned instead.
     */
    fun getVideosOrdered(order: String, isAsc: Boolean, isPrivate: Boolean): LiveData<*> {
        return try {
            val orderDirection = if (isAsc) "ASC" else "DESC"
            val privateValue = if (isPrivate) "1" else "0"
            val sql = "SELECT * FROM video WHERE is_private_video = $privateValue ORDER BY $order $orderDirection"
            database.videoDao().queryAllVideos(SimpleSQLiteQuery(sql))
        } catch (e: Exception) {
            e.printStackTrace()
            MutableLiveData<Any?>()
        }
    }

    /**
     * One row per folder with its video count, recent-video count and total size. The inner query
     * filters by privacy and sorts by the video order; the outer query groups by folder_path and
     * sorts folders. folder_name, thumbnail and date_modified are not aggregated, so SQLite takes
     * them from one of the group's rows.
     */
    fun getFolderList(
        folderOrder: String,
        folderAsc: Boolean,
        videoOrder: String,
        videoAsc: Boolean,
        isPrivate: Boolean
    ): LiveData<*> {
        val folderOrderDir = if (folderAsc) "ASC" else "DESC"
        val videoOrderDir = if (!videoAsc) "ASC" else "DESC"
        val privateVal = if (isPrivate) "1" else "0"
        // SUM(recent_added) counts the recent videos because the flag is stored as 0 or 1.
        val sql = "SELECT folder_path, folder_name, thumbnail, date_modified, COUNT(*) AS video_count, SUM(recent_added) AS video_recent_added_count, SUM(size) AS folder_size FROM (SELECT * FROM video WHERE is_private_video = $privateVal ORDER BY $videoOrder $videoOrderDir) GROUP BY folder_path ORDER BY $folderOrder $folderOrderDir"
        return database.videoDao().queryFolders(SimpleSQLiteQuery(sql))
    }

    /**
     * The flag is passed as 1 or 0, matching how is_private_video is compared in the raw queries
     * above.
     */
    suspend fun countVideosByPrivacy(isPrivate: Boolean) =
        database.videoDao().countByPrivacy(if (isPrivate) 1 else 0)

    fun searchVideos(query: String, order: String, isAsc: Boolean, isPrivate: Boolean): LiveData<*> {
        val orderDirection = if (isAsc) "ASC" else "DESC"
        val privateValue = if (isPrivate) "1" else "0"
        // The search text is wrapped in % for a substring match and then escaped as a whole; % and
        // _ typed by the user still act as wildcards, so "a_c" matches "abc". SQLite's LIKE
        // ignores case for ASCII letters, so "cat" matches "My Cat".
        val likeClause = "%${query}%"
        val sql = "SELECT * FROM video WHERE title LIKE ${DatabaseUtils.sqlEscapeString(likeClause)} and is_private_video = $privateValue ORDER BY $order $orderDirection"
        return try {
            database.videoDao().searchVideos(SimpleSQLiteQuery(sql))
        } catch (e: Exception) {
            e.printStackTrace()
            MutableLiveData<Any?>()
        }
    }

    /** The first [count] videos of the store, the newest first. */
    suspend fun loadVideosPage(count: Int): List<Video> =
        database.videoDao().getAllVideos().filter { !it.isPrivateVideo }.sortedByDescending { it.dateModified }.take(count)

    /** Scans MediaStore again and returns once the store has followed; gives the scan's error, if any. */
    suspend fun refreshVideos(): Exception? = withContext(Dispatchers.Main) { scanVideos().asFlow().first() }

    /** The played videos, the last played first, at most [limit] of them. */
    @Suppress("UNCHECKED_CAST")
    fun getPlayedVideos(limit: Int): LiveData<List<Video>> =
        (getVideosOrdered("last_watch_time", false, false) as LiveData<List<Video>>)
            .map { list -> list.filter { it.lastWatchTime != Long.MIN_VALUE }.take(limit) }

    /** Records that [video] was played at [time]. */
    fun updatePlayTime(video: Video, time: Long) {
        // Any value other than Long.MIN_VALUE counts as played: getPlayedVideos lists the video,
        // and the next scan clears its recent flag.
        video.lastWatchTime = time
        // Fire-and-forget write of the whole record, including any other pending field changes on
        // this object.
        MainScope().launch(Dispatchers.IO) { database.videoDao().update(video) }
    }

    /** Forgets every play, which empties the recent list. */
    fun clearPlayTimes() {
        // Puts every played video back to the never-played sentinel, updating only rows that
        // change; the next scan then recomputes their recent flag from date_taken.
        MainScope().launch(Dispatchers.IO) {
            for (video in database.videoDao().getAllVideos()) {
                if (video.lastWatchTime != Long.MIN_VALUE) {
                    video.lastWatchTime = Long.MIN_VALUE
                    database.videoDao().update(video)
                }
            }
        }
    }
}
