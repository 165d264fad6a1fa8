/*
 * Mutable album holder; name returns title, so the two never differ.
 */
package model

/** An album of the library, gathered from its songs. */
class Album() {
    var id: Long = 0
    var title: String? = null
    var artist: String? = null
    var songCount: Int = 0

    val name: String?
        get() = title
}
