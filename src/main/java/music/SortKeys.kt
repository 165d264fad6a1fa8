/*
 * Each getter reads one fixed PreferenceStore key and falls back to its default; each setter
 * writes the same key, so a getter and its setter must name identical keys. Songs default to
 * newest first, and the other lists default to name or path order.
 */
package music

import android.content.Context
import prefs.PreferenceStore

/**
 * The sort order of each library list, as the sort menus store it: an SQL order of MediaStore's
 * columns ("title_key", "artist", "duration DESC", ...). The letter bar indexes the lists by it.
 */
object SortKeys {
    /**
     * The stored value is cast to String; the default passed in is a String, so an unset key
     * always yields it.
     */
    private fun get(context: Context, key: String, default: String) = PreferenceStore.get(context, key, default) as String

    /**
     * "date_added DESC" lists the most recently added tracks first.
     */
    @JvmStatic fun trackKey(context: Context) = get(context, "key_sort_track", "date_added DESC")
    @JvmStatic fun artistKey(context: Context) = get(context, "key_sort_artist", "artist_key")
    @JvmStatic fun albumKey(context: Context) = get(context, "key_sort_album", "album_key")
    @JvmStatic fun genreKey(context: Context) = get(context, "key_sort_genre", "name")
    /**
     * Playlists use the key_sort_favorite key, which setFavoriteSortOrder writes.
     */
    @JvmStatic fun playlistKey(context: Context) = get(context, "key_sort_favorite", "title_key")
    @JvmStatic fun artistMusicKey(context: Context) = get(context, "key_sort_artist_music", "title_key")
    @JvmStatic fun albumMusicKey(context: Context) = get(context, "key_sort_album_music", "title_key")
    @JvmStatic fun genreMusicKey(context: Context) = get(context, "key_sort_genre_music", "title_key")
    /**
     * Folders default to ordering by the file path column.
     */
    @JvmStatic fun folderKey(context: Context) = get(context, "key_sort_folder", "_data")
    @JvmStatic fun folderMusicKey(context: Context) = get(context, "key_sort_folder_music", "title_key")

    @JvmStatic fun setTrackSortOrder(context: Context, order: String) = PreferenceStore.put(context, "key_sort_track", order)
    @JvmStatic fun setFavoriteSortOrder(context: Context, order: String) = PreferenceStore.put(context, "key_sort_favorite", order)
    @JvmStatic fun setAlbumSortOrder(context: Context, order: String) = PreferenceStore.put(context, "key_sort_album", order)
    @JvmStatic fun setGenreSortOrder(context: Context, order: String) = PreferenceStore.put(context, "key_sort_genre", order)
    @JvmStatic fun setFolderSortOrder(context: Context, order: String) = PreferenceStore.put(context, "key_sort_folder", order)
}
