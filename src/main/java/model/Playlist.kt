/*
 * Mutable playlist holder. songIds starts as an empty array, never null, and songCount is a
 * separate field, not derived from its size.
 */
package model

/** A playlist of the library: the user's own or one that the library makes (favourites, recent). */
class Playlist() {
    var id: Long = 0
    var name: String? = null
    var songCount: Int = 0
    var songIds: LongArray = LongArray(0)
    /** Ticked in the multi-select editor (MusicOperatingDialog). */
    var isChecked: Boolean = false
}
