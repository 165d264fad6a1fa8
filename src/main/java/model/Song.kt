/*
 * Mutable track holder filled from MediaStore. Identity is the id alone, so equals and hashCode
 * agree, and two records of one track with different fields still match in sets and lists.
 */
package model

/**
 * One audio track of the library, as MediaStore describes it. type is the media type that
 * setMediaType stores (7 marks a track that only the paid tier may act on).
 */
class Song() {
    var id: Long = 0
    var title: String? = null
    var artist: String? = null
    var album: String? = null
    var artistId: Long = 0
    var albumId: Long = 0
    var duration: Int = 0
    var path: String? = null
    var trackNumber: Int = 0
    var playedAt: Long = 0
    var type: Int = 0
    var uri: android.net.Uri? = null
    var size: Long = 0
    /** Ticked in the multi-select editor (MusicOperatingDialog). */
    var isChecked: Boolean = false

    /** The name shown for the track: its title. */
    val name: String?
        get() = title

    /**
     * Has the same effect as assigning type directly.
     */
    fun setMediaType(mediaType: Int) {
        type = mediaType
    }

    /** Two songs are the same track when their MediaStore ids are. */
    override fun equals(other: Any?) = other is Song && other.id == id

    /**
     * Long.hashCode folds the 64-bit id into an Int, consistent with equals on id.
     */
    override fun hashCode() = id.hashCode()
}
