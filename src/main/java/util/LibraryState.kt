/*
 * Reads a volatile private flag, which starts false, on each call.
 */
package util

/** Whether the video list sits inside another screen (the video home) rather than on its own. */
object LibraryState {
    @Volatile
    private var embedded = false

    fun isEmbedded(): Boolean = embedded
}
