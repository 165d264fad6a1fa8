/*
 * Creates four tables: video and private_video with the same columns, playlist with an
 * autoincrement key, and videoPlayList linking video ids to playlist ids. Each DAO turns rows into
 * entities with videoOf and playListOf. Every DAO change goes through write, which calls changed
 * afterwards. changed asks each observed QueryLiveData to run its load again on a single
 * background thread and post the result. Plain reads run on the caller's thread; only LiveData
 * loads move off it.
 */
package com.fenvaro.videostore.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.lifecycle.LiveData
import androidx.sqlite.db.SupportSQLiteQuery
import app.entity.PlayList
import app.entity.PrivateVideo
import app.entity.Video
import app.entity.VideoFolder
import app.entity.VideoPlayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

/**
 * The video store: the videos found in MediaStore with what the app keeps of them (watch times,
 * thumbnails, privacy), the playlists and their videos. Plain SQLite; the DAOs below hold its SQL,
 * and the LiveData that they hand out query again after every write.
 */
class VideoStoreDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, "video_store.db", null, 1) {

    companion object {
        @Volatile
        private var instance: VideoStoreDatabase? = null

        /**
         * The second check inside the lock stops two threads from opening two helpers. The
         * application context is kept so that no activity is held.
         */
        fun getInstance(context: Context): VideoStoreDatabase =
            instance ?: synchronized(this) {
                instance ?: VideoStoreDatabase(context.applicationContext).also { instance = it }
            }

        /**
         * Shared by video and private_video, so a row has the same columns in both tables.
         * video_id is the primary key and comes from the Video itself, not from autoincrement.
         */
        private const val VIDEO_COLUMNS =
            "video_id INTEGER PRIMARY KEY, uri TEXT, path TEXT, display_name TEXT, title TEXT, " +
                "extension TEXT, size INTEGER, duration INTEGER, width INTEGER, height INTEGER, " +
                "mime_type TEXT, date_taken INTEGER, date_modified INTEGER, folder_name TEXT, " +
                "folder_path TEXT, recent_added INTEGER, last_playback_time INTEGER, " +
                "last_watch_time INTEGER, thumbnail TEXT, is_private_video INTEGER"
    }

    private val videoDao = VideoDao()
    private val privateVideoDao = PrivateVideoDao()
    private val playListDao = PlayListDao()
    private val videoPlayListDao = VideoPlayListDao()
    /**
     * A single thread, so loads run one at a time in the order they were asked for.
     */
    private val queryExecutor = Executors.newSingleThreadExecutor()
    /**
     * A copy-on-write set, so LiveData can join and leave on the main thread while changed
     * iterates on a writer's thread, without a ConcurrentModificationException.
     */
    private val liveQueries = CopyOnWriteArraySet<QueryLiveData<*>>()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE video ($VIDEO_COLUMNS)")
        db.execSQL("CREATE TABLE private_video ($VIDEO_COLUMNS)")
        db.execSQL(
            "CREATE TABLE playlist (pId INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, thumbnail TEXT, " +
                "size INTEGER, video_count INTEGER)"
        )
        // The pair key lets a video appear only once in a playlist.
        db.execSQL("CREATE TABLE videoPlayList (vId INTEGER, pId INTEGER, updateTime INTEGER, PRIMARY KEY (vId, pId))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun videoDao() = videoDao
    fun privateVideoDao() = privateVideoDao
    fun playListDao() = playListDao
    fun videoPlayListDao() = videoPlayListDao

    /**
     * When body throws, the transaction ends without being marked successful, so its writes roll
     * back and the exception is passed on. Writes inside body use the same writableDatabase and
     * join this transaction.
     */
    fun runInTransaction(body: Runnable) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            body.run()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Tells every observed query to load again. */
    private fun changed() {
        for (query in liveQueries) {
            query.reload()
        }
    }

    /**
     * changed runs after the body returns, even when zero rows were affected. It is skipped when
     * the body throws.
     */
    private fun <T> write(body: (SQLiteDatabase) -> T): T = body(writableDatabase).also { changed() }

    /**
     * The cursor is closed by use. With no rows the result is an empty list.
     */
    private fun <T> list(sql: String, args: Array<String>?, row: (Cursor) -> T): MutableList<T> =
        readableDatabase.rawQuery(sql, args).use { cursor ->
            val items = ArrayList<T>()
            while (cursor.moveToNext()) {
                items.add(row(cursor))
            }
            items
        }

    /**
     * With no row the result is 0.
     */
    private fun count(sql: String, vararg args: String): Int =
        readableDatabase.rawQuery(sql, args).use { if (it.moveToFirst()) it.getInt(0) else 0 }

    /**
     * Only queries without bound arguments are accepted; any bound argument throws
     * IllegalArgumentException. The SQL is run exactly as written.
     */
    private fun SupportSQLiteQuery.args(): Array<String>? =
        if (argCount == 0) null else throw IllegalArgumentException("bound arguments are not supported: $sql")

    /**
     * A missing column or a NULL gives "" or 0 instead of throwing.
     */
    private fun Cursor.string(column: String): String = getColumnIndex(column).let { if (it < 0 || isNull(it)) "" else getString(it) }
    private fun Cursor.long(column: String): Long = getColumnIndex(column).let { if (it < 0 || isNull(it)) 0L else getLong(it) }

    /**
     * The arguments are positional, so this order is tied to Video's constructor. A stored
     * non-zero recent_added becomes true.
     */
    private fun videoOf(c: Cursor): Video {
        val video = Video(
            c.long("video_id"), c.string("uri"), c.string("path"), c.string("display_name"),
            c.string("title"), c.string("extension"), c.long("size"), c.long("duration"),
            c.long("width").toInt(), c.long("height").toInt(), c.string("mime_type"),
            c.long("date_taken"), c.long("date_modified"), c.string("folder_name"),
            c.string("folder_path"), c.long("recent_added") != 0L, c.long("last_playback_time")
        )
        // Only a present, non-NULL value is copied, so otherwise the Video keeps its own
        // lastWatchTime.
        val watched = c.getColumnIndex("last_watch_time")
        if (watched >= 0 && !c.isNull(watched)) {
            video.lastWatchTime = c.getLong(watched)
        }
        video.thumbnail = c.string("thumbnail")
        video.isPrivateVideo = c.long("is_private_video") != 0L
        return video
    }

    /**
     * Every column is written, video_id included, so an insert with replace swaps the whole row
     * with the same key.
     */
    private fun valuesOf(video: Video) = ContentValues().apply {
        put("video_id", video.videoId)
        put("uri", video.uri)
        put("path", video.path)
        put("display_name", video.displayName)
        put("title", video.title)
        put("extension", video.extension)
        put("size", video.size)
        put("duration", video.duration)
        put("width", video.width)
        put("height", video.height)
        put("mime_type", video.mimeType)
        put("date_taken", video.dateTaken)
        put("date_modified", video.dateModified)
        put("folder_name", video.folderName)
        put("folder_path", video.folderPath)
        put("recent_added", if (video.isRecentAdded) 1 else 0)
        put("last_playback_time", video.lastPlaybackTime)
        put("last_watch_time", video.lastWatchTime)
        put("thumbnail", video.thumbnail)
        put("is_private_video", if (video.isPrivateVideo) 1 else 0)
    }

    /**
     * A NULL thumbnail stays null here, where string() would give "".
     */
    private fun playListOf(c: Cursor) = PlayList(
        c.long("pId"), c.string("name"), c.getColumnIndex("thumbnail").let { if (c.isNull(it)) null else c.getString(it) },
        c.long("size"), c.long("video_count").toInt()
    )

    /**
     * pId is left out, so insert lets AUTOINCREMENT pick it and update never changes the key.
     */
    private fun valuesOf(playList: PlayList) = ContentValues().apply {
        put("name", playList.name)
        put("thumbnail", playList.thumbnail)
        put("size", playList.size)
        put("video_count", playList.videoCount)
    }

    /** A query's result that is loaded on the store's thread while observed, and again after each write. */
    private inner class QueryLiveData<T>(private val load: () -> T) : LiveData<T>() {
        override fun onActive() {
            liveQueries.add(this)
            reload()
        }

        override fun onInactive() {
            liveQueries.remove(this)
        }

        fun reload() {
            // load runs on queryExecutor. postValue hands the result to the main thread, and when
            // several results arrive before that, only the latest is delivered.
            queryExecutor.execute { postValue(load()) }
        }
    }

    inner class VideoDao {
        fun getAllVideos(): List<Video> = list("SELECT * FROM video", null, ::videoOf)

        fun insert(video: Video) {
            // A row with the same video_id is replaced as a whole.
            write { it.insertWithOnConflict("video", null, valuesOf(video), SQLiteDatabase.CONFLICT_REPLACE) }
        }

        fun update(video: Video) {
            // video_id has INTEGER affinity, so SQLite turns the text argument into a number and
            // it matches. When no row has that id, nothing changes, but changed still runs.
            write { it.update("video", valuesOf(video), "video_id = ?", arrayOf(video.videoId.toString())) }
        }

        fun delete(video: Video) {
            write { it.delete("video", "video_id = ?", arrayOf(video.videoId.toString())) }
        }

        fun deleteAll() {
            write { it.delete("video", null, null) }
        }

        /**
         * Returns null when no row matches.
         */
        fun findVideoById(id: Long): Video? =
            list("SELECT * FROM video WHERE video_id = ?", arrayOf(id.toString()), ::videoOf).firstOrNull()

        fun getVideoById(id: Long): Video? = findVideoById(id)

        fun getVideoByUri(uri: String): Video? =
            list("SELECT * FROM video WHERE uri = ?", arrayOf(uri), ::videoOf).firstOrNull()

        /**
         * The Int is widened and looked up as a video_id.
         */
        fun loadVideoRecord(localId: Int): Video? = findVideoById(localId.toLong())

        fun getVideoCount(): Int = count("SELECT COUNT(*) FROM video")

        fun countVideoById(id: Long): Int = count("SELECT COUNT(*) FROM video WHERE video_id = ?", id.toString())

        /**
         * isPrivate is compared the same way as the ids: 1 counts private rows and 0 counts the
         * others.
         */
        fun countByPrivacy(isPrivate: Int): Int =
            count("SELECT COUNT(*) FROM video WHERE is_private_video = ?", isPrivate.toString())

        /**
         * Only these three columns change; the folder columns stay as they are.
         */
        fun updateNameAndPath(videoId: Long, title: String, displayName: String, path: String) {
            val values = ContentValues()
            values.put("title", title)
            values.put("display_name", displayName)
            values.put("path", path)
            write { it.update("video", values, "video_id = ?", arrayOf(videoId.toString())) }
        }

        /**
         * Each row is read by column name through videoOf, so the query must select the video
         * columns; any it leaves out come back as "" or 0.
         */
        fun queryVideos(query: SupportSQLiteQuery): LiveData<List<Video>> =
            QueryLiveData { list(query.sql, query.args(), ::videoOf) }

        fun queryAllVideos(query: SupportSQLiteQuery): LiveData<List<Video>> = queryVideos(query)

        fun searchVideos(query: SupportSQLiteQuery): LiveData<List<Video>> = queryVideos(query)

        /**
         * The query must give the aliases video_count, video_recent_added_count and folder_size.
         * Any of them that is missing comes back as 0.
         */
        fun queryFolders(query: SupportSQLiteQuery): LiveData<List<VideoFolder>> =
            QueryLiveData {
                list(query.sql, query.args()) { c ->
                    VideoFolder(
                        c.string("folder_path"), c.string("folder_name"), c.string("thumbnail"),
                        c.long("date_modified"), c.long("video_count").toInt(),
                        c.long("video_recent_added_count").toInt(), c.long("folder_size")
                    )
                }
            }
    }

    inner class PrivateVideoDao {
        /**
         * Rows are read with videoOf and wrapped in PrivateVideo.
         */
        fun getAll(): List<PrivateVideo> =
            list("SELECT * FROM private_video", null) { PrivateVideo(videoOf(it)) }

        fun deleteById(videoId: Long) {
            write { it.delete("private_video", "video_id = ?", arrayOf(videoId.toString())) }
        }
    }

    inner class PlayListDao {
        fun getPlayLists(): List<PlayList> = list("SELECT * FROM playlist", null, ::playListOf)

        fun getAllPlayLists(): LiveData<List<PlayList>> = QueryLiveData { getPlayLists() }

        fun getPlayListByTitle(title: String): PlayList? =
            list("SELECT * FROM playlist WHERE name = ?", arrayOf(title), ::playListOf).firstOrNull()

        /**
         * Throws NoSuchElementException when no playlist has that pId.
         */
        fun getPlayListById(pId: Long): PlayList =
            list("SELECT * FROM playlist WHERE pId = ?", arrayOf(pId.toString()), ::playListOf).first()

        /** Creates the playlist [title] holding the video [videoId]. */
        fun insertPlayList(videoId: Long, title: String) {
            // The video is looked up before the transaction. When it is missing, the playlist is
            // created empty with size 0, count 0 and a null thumbnail, and no link row is added.
            val video = videoDao.findVideoById(videoId)
            val playList = PlayList(0, title, video?.thumbnail, video?.size ?: 0L, if (video != null) 1 else 0)
            // The playlist row and its link row commit together. Each write inside still calls
            // changed, so observed queries reload twice.
            runInTransaction(Runnable {
                // The id returned by insert becomes the pId of the link.
                val pId = write { it.insert("playlist", null, valuesOf(playList)) }
                if (video != null) {
                    videoPlayListDao.insert(VideoPlayList(videoId, pId, System.currentTimeMillis()))
                }
            })
        }

        fun update(playList: PlayList) {
            write { it.update("playlist", valuesOf(playList), "pId = ?", arrayOf(playList.pId.toString())) }
        }

        fun delete(playList: PlayList) {
            write { it.delete("playlist", "pId = ?", arrayOf(playList.pId.toString())) }
        }
    }

    inner class VideoPlayListDao {
        private fun itemOf(c: Cursor) = VideoPlayList(c.long("vId"), c.long("pId"), c.long("updateTime"))

        fun getByPlayListId(pId: Long): MutableList<VideoPlayList> =
            list("SELECT * FROM videoPlayList WHERE pId = ?", arrayOf(pId.toString()), ::itemOf)

        /**
         * Because of the pair key, the result holds one row or none.
         */
        fun find(pId: Long, vId: Long): List<VideoPlayList> =
            list("SELECT * FROM videoPlayList WHERE pId = ? AND vId = ?", arrayOf(pId.toString(), vId.toString()), ::itemOf)

        fun insert(item: VideoPlayList) {
            val values = ContentValues()
            values.put("vId", item.vId)
            values.put("pId", item.pId)
            values.put("updateTime", item.updateTime)
            // Adding the same pair again replaces the row and only refreshes updateTime.
            write { it.insertWithOnConflict("videoPlayList", null, values, SQLiteDatabase.CONFLICT_REPLACE) }
        }

        fun deleteAll(items: List<VideoPlayList>) {
            // All the deletes happen in one write, so observed queries reload once. An empty list
            // still triggers a reload.
            write { db ->
                for (item in items) {
                    db.delete("videoPlayList", "vId = ? AND pId = ?", arrayOf(item.vId.toString(), item.pId.toString()))
                }
            }
        }

        /**
         * Runs through VideoDao.queryVideos, so the same rules apply: no bound arguments, and rows
         * are read by video column names.
         */
        fun queryPlayListVideos(query: SupportSQLiteQuery): LiveData<List<Video>> = videoDao.queryVideos(query)
    }
}
