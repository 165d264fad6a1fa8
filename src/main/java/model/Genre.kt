/*
 * Mutable genre holder; id and count start at 0, name at null.
 */
package model

/** A genre of the library, from MediaStore's genres. */
class Genre() {
    var id: Long = 0
    var name: String? = null
    var songCount: Int = 0
}
