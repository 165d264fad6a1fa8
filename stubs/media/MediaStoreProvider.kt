// Stand-in for the device's MediaStore provider (authority "media"). A device has it; a Robolectric
// run has not, so a run registers this one and fills it from the folder of media that the user names
// (MediaFolderFiller). Like the real one it keeps one SQLite table of files, of which the audio and
// video rows are served at MediaStore.Audio.Media / MediaStore.Video.Media, all rows at
// MediaStore.Files, and albums, artists and genres as views over the audio rows.
package stubs.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException

class MediaStoreProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // In memory: a run holds the media it was given, and nothing from an earlier run.
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, " +
                "title TEXT, title_key TEXT, _size INTEGER, mime_type TEXT, media_type INTEGER, " +
                "date_added INTEGER, date_modified INTEGER, datetaken INTEGER, duration INTEGER, " +
                "artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT, " +
                "genre TEXT, genre_id INTEGER, genre_key TEXT, track INTEGER, year INTEGER, is_music INTEGER, width INTEGER, height INTEGER, " +
                "relative_path TEXT, is_pending INTEGER DEFAULT 0)"
        )
        db.execSQL("CREATE TABLE album_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)")
        db.execSQL("CREATE TABLE artist_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)")
        db.execSQL("CREATE TABLE genre_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)")
        db.execSQL(
            "CREATE VIEW albums AS SELECT album_id AS _id, album, album_key, artist, artist_id, " +
                "COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear " +
                "FROM files WHERE media_type = 2 GROUP BY album_id"
        )
        db.execSQL(
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key, " +
                "COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks " +
                "FROM files WHERE media_type = 2 GROUP BY artist_id"
        )
        db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM files WHERE media_type = 2 AND genre_id IS NOT NULL GROUP BY genre_id")
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val code = match(uri)
        val (where, args) = where(code, uri, selection, selectionArgs)
        val table = when (code) { ALBUMS, ALBUM_ID -> "albums"; ARTISTS, ARTIST_ID -> "artists"; GENRES -> "genres"; else -> "files" }
        // Rows whose is_pending is 1 come back like any other row, while a device leaves pending
        // items out unless the query asks for them.
        val cursor = db.query(table, projection, where, args, null, null, sortOrder)
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val code = match(uri)
        if (code != AUDIO && code != VIDEO && code != FILES) throw UnsupportedOperationException("Insert not supported on $uri")
        val row = ContentValues(values ?: ContentValues())
        // An insert at MediaStore.Files with no media_type value is kept as type none even for an
        // .mp3 name, so it never shows under the audio or video URIs. A device derives the type
        // from the MIME type.
        val mediaType = MEDIA_TYPES[code] ?: row.getAsInteger(MediaStore.Files.FileColumns.MEDIA_TYPE) ?: MediaStore.Files.FileColumns.MEDIA_TYPE_NONE
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType)
        // What the real provider fills in itself when the inserter leaves it out.
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            // With no relative path, the file goes to the root of external storage. A device puts
            // an audio or video item in its default folder, such as Music or Movies, and also
            // changes a name that is already taken into a free one.
            val dir = File(Environment.getExternalStorageDirectory(), row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: "")
            row.put(MediaStore.MediaColumns.DATA, File(dir, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "").path)
        }
        val file = File(row.getAsString(MediaStore.MediaColumns.DATA))
        if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        val displayName = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
        if (!row.containsKey(MediaStore.MediaColumns.TITLE)) row.put(MediaStore.MediaColumns.TITLE, displayName.substringBeforeLast('.'))
        if (!row.containsKey(MediaStore.MediaColumns.MIME_TYPE)) row.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeOf(displayName))
        val now = System.currentTimeMillis() / 1000
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) row.put(MediaStore.MediaColumns.DATE_ADDED, now)
        if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) row.put(MediaStore.MediaColumns.DATE_MODIFIED, now)
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
            if (!row.containsKey(MediaStore.Audio.AudioColumns.ARTIST)) row.put(MediaStore.Audio.AudioColumns.ARTIST, MediaStore.UNKNOWN_STRING)
            if (!row.containsKey(MediaStore.Audio.AudioColumns.ALBUM)) row.put(MediaStore.Audio.AudioColumns.ALBUM, file.parentFile?.name ?: MediaStore.UNKNOWN_STRING)
            if (!row.containsKey(MediaStore.Audio.AudioColumns.IS_MUSIC)) row.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1)
        }
        deriveNames(row)
        val id = db.insert("files", null, row)
        val itemUri = ContentUris.withAppendedId(uri, id)
        context!!.contentResolver.notifyChange(itemUri, null)
        return itemUri
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val code = match(uri)
        if (code !in FILE_ROWS) throw UnsupportedOperationException("Update not supported on $uri")
        val row = ContentValues(values ?: return 0)
        deriveNames(row)
        val (where, args) = where(code, uri, selection, selectionArgs)
        val name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
        if (name == null || row.containsKey(MediaStore.MediaColumns.DATA)) {
            val count = db.update("files", row, where, args)
            if (count > 0) context!!.contentResolver.notifyChange(uri, null)
            return count
        }
        // A new display name renames the file on disk, in its folder, as the device's provider does.
        var count = 0
        db.query("files", arrayOf("_id", "_data"), where, args, null, null, null).use { rows ->
            while (rows.moveToNext()) {
                val file = File(rows.getString(1))
                val renamed = File(file.parentFile, name)
                if (renamed != file && !file.renameTo(renamed)) continue
                row.put(MediaStore.MediaColumns.DATA, renamed.path)
                count += db.update("files", row, "_id = ?", arrayOf(rows.getLong(0).toString()))
            }
        }
        if (count > 0) context!!.contentResolver.notifyChange(uri, null)
        return count
    }

    /** Deletes the rows only: the files on disk stay. */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val code = match(uri)
        if (code !in FILE_ROWS) throw UnsupportedOperationException("Delete not supported on $uri")
        val (where, args) = where(code, uri, selection, selectionArgs)
        // A device's provider deletes the file on disk together with its row.
        val count = db.delete("files", where, args)
        if (count > 0) context!!.contentResolver.notifyChange(uri, null)
        return count
    }

    override fun getType(uri: Uri): String? = when (val code = match(uri)) {
        AUDIO -> MediaStore.Audio.Media.CONTENT_TYPE
        VIDEO -> MediaStore.Video.Media.CONTENT_TYPE
        ALBUMS -> MediaStore.Audio.Albums.CONTENT_TYPE
        ALBUM_ID -> MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE
        ARTISTS -> MediaStore.Audio.Artists.CONTENT_TYPE
        ARTIST_ID -> MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE
        GENRES -> MediaStore.Audio.Genres.CONTENT_TYPE
        FILES -> null
        // An item is of its own file's type, as on a device.
        else -> {
            val (where, args) = where(code, uri, null, null)
            db.query("files", arrayOf(MediaStore.MediaColumns.MIME_TYPE), where, args, null, null, null)
                .use { if (it.moveToFirst()) it.getString(0) else null }
        }
    }

    /** Opens the file of an audio, video or file item, creating it (and its folders) for writing. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val code = match(uri)
        if (code != AUDIO_ID && code != VIDEO_ID && code != FILE_ID) throw FileNotFoundException("Not a file item: $uri")
        val (where, args) = where(code, uri, null, null)
        val path = db.query("files", arrayOf(MediaStore.MediaColumns.DATA), where, args, null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null } ?: throw FileNotFoundException("No row for $uri")
        val file = File(path)
        if (mode.contains('w')) file.parentFile?.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    private fun match(uri: Uri): Int {
        val code = MATCHER.match(uri)
        if (code == UriMatcher.NO_MATCH) throw IllegalArgumentException("Unknown URI $uri")
        return code
    }

    /** The caller's selection, narrowed to the URI's media type and, for an item, to its id. */
    private fun where(code: Int, uri: Uri, selection: String?, selectionArgs: Array<String>?): Pair<String?, Array<String>?> {
        val parts = ArrayList<String>()
        val args = ArrayList<String>()
        MEDIA_TYPES[code]?.let { parts.add("media_type = ?"); args.add(it.toString()) }
        if (code in ITEMS) {
            parts.add("_id = ?"); args.add(ContentUris.parseId(uri).toString())
        }
        if (!selection.isNullOrEmpty()) { parts.add("($selection)"); selectionArgs?.let { args.addAll(it) } }
        return if (parts.isEmpty()) Pair(null, null) else Pair(parts.joinToString(" AND "), args.toTypedArray())
    }

    /** Sort keys of the names and the ids of their albums, artists and genres, as MediaStore keeps them. */
    @Suppress("DEPRECATION")
    private fun deriveNames(row: ContentValues) {
        row.getAsString(MediaStore.MediaColumns.TITLE)?.let { row.put(MediaStore.Audio.AudioColumns.TITLE_KEY, MediaStore.Audio.keyFor(it)) }
        row.getAsString(MediaStore.Audio.AudioColumns.ARTIST)?.let {
            row.put(MediaStore.Audio.AudioColumns.ARTIST_KEY, MediaStore.Audio.keyFor(it))
            row.put(MediaStore.Audio.AudioColumns.ARTIST_ID, nameId("artist_names", it))
        }
        row.getAsString(MediaStore.Audio.AudioColumns.ALBUM)?.let {
            row.put(MediaStore.Audio.AudioColumns.ALBUM_KEY, MediaStore.Audio.keyFor(it))
            // Ids come from the name alone, so two albums of one name in different folders share
            // one id and one row of the albums view. A device's provider also keys an album by its
            // album artist or, when there is none, by its folder.
            row.put(MediaStore.Audio.AudioColumns.ALBUM_ID, nameId("album_names", it))
        }
        row.getAsString(MediaStore.Audio.AudioColumns.GENRE)?.let {
            row.put(MediaStore.Audio.AudioColumns.GENRE_KEY, MediaStore.Audio.keyFor(it))
            row.put(MediaStore.Audio.AudioColumns.GENRE_ID, nameId("genre_names", it))
        }
    }

    private fun nameId(table: String, name: String): Long {
        db.execSQL("INSERT OR IGNORE INTO $table (name) VALUES (?)", arrayOf(name))
        return DatabaseUtils.longForQuery(db, "SELECT _id FROM $table WHERE name = ?", arrayOf(name))
    }

    companion object {
        private const val AUDIO = 1
        private const val AUDIO_ID = 2
        private const val VIDEO = 3
        private const val VIDEO_ID = 4
        private const val FILES = 5
        private const val FILE_ID = 6
        private const val ALBUMS = 7
        private const val ALBUM_ID = 8
        private const val ARTISTS = 9
        private const val ARTIST_ID = 10
        private const val GENRES = 11

        /**
         * Only these paths are known. Images, downloads, playlists, a genre's members and album
         * art, which the device's provider serves, fail here with IllegalArgumentException from
         * match.
         */
        private val MATCHER = UriMatcher(UriMatcher.NO_MATCH).apply {
            // The volume is "external" or a named one such as "external_primary".
            addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO)
            addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_ID)
            addURI(MediaStore.AUTHORITY, "*/video/media", VIDEO)
            addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_ID)
            addURI(MediaStore.AUTHORITY, "*/file", FILES)
            addURI(MediaStore.AUTHORITY, "*/file/#", FILE_ID)
            addURI(MediaStore.AUTHORITY, "*/audio/albums", ALBUMS)
            addURI(MediaStore.AUTHORITY, "*/audio/albums/#", ALBUM_ID)
            addURI(MediaStore.AUTHORITY, "*/audio/artists", ARTISTS)
            addURI(MediaStore.AUTHORITY, "*/audio/artists/#", ARTIST_ID)
            addURI(MediaStore.AUTHORITY, "*/audio/genres", GENRES)
        }
        /** The media type that the audio and video URIs narrow the files to. */
        private val MEDIA_TYPES = mapOf(
            AUDIO to MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO, AUDIO_ID to MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO,
            VIDEO to MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, VIDEO_ID to MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        )
        private val ITEMS = setOf(AUDIO_ID, VIDEO_ID, FILE_ID, ALBUM_ID, ARTIST_ID)
        private val FILE_ROWS = setOf(AUDIO, AUDIO_ID, VIDEO, VIDEO_ID, FILES, FILE_ID)
        private val MIME_TYPES = mapOf(
            "mp3" to "audio/mpeg", "wav" to "audio/x-wav", "flac" to "audio/flac", "ogg" to "audio/ogg",
            "opus" to "audio/ogg", "m4a" to "audio/mp4", "aac" to "audio/aac", "amr" to "audio/amr",
            "mid" to "audio/midi", "wma" to "audio/x-ms-wma",
            "mp4" to "video/mp4", "m4v" to "video/mp4", "3gp" to "video/3gpp", "mkv" to "video/x-matroska",
            "webm" to "video/webm", "avi" to "video/avi", "mov" to "video/quicktime", "ts" to "video/mp2ts"
        )

        /** The MIME type of a file by its extension, or null when it is neither audio nor video. */
        fun mimeTypeOf(name: String): String? = MIME_TYPES[name.substringAfterLast('.', "").lowercase()]
    }
}
