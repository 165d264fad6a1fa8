/*
 * Mutable artist holder; id and count start at 0, name at null.
 */
package model

/** An artist of the library, gathered from its songs. */
class Artist() {
    var id: Long = 0
    var name: String? = null
    var songCount: Int = 0
}
