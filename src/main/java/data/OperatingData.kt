/*
 * Holds the editor's selection as two lists. setItems splits a mixed list by type and drops items
 * of any other type, and getItems returns only the songs.
 */
package data

import model.Playlist
import model.Song

/** What the multi-select editor (MusicOperatingDialog) works on: songs, or the user's playlists. */
class OperatingData {
    @JvmField var musics: MutableList<Song> = ArrayList()
    @JvmField var playlist: MutableList<Playlist> = ArrayList()

    /** Takes the songs, or the playlists, of the list. */
    fun setItems(items: List<*>) {
        musics = items.filterIsInstance<Song>().toMutableList()
        playlist = items.filterIsInstance<Playlist>().toMutableList()
    }

    fun getItems(): MutableList<Song> = musics
}
