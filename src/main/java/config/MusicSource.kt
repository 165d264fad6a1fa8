/*
 * getCurrent always returns LOCAL, the one source constant defined here.
 */
package config

/** Where the library's songs come from: the device's MediaStore is the only source here. */
object MusicSource {
    const val LOCAL = 0

    @JvmStatic fun getCurrent(): Int = LOCAL
}
