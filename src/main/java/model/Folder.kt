/*
 * Mutable folder holder, identified by its path rather than an id.
 */
package model

/** A folder of the device that holds songs of the library. */
class Folder() {
    var path: String? = null
    var name: String? = null
    var songCount: Int = 0
}
