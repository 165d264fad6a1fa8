package callback

/**
 * The screen that hosts the library's pages (HomeActivity): the pages show or hide its play bar
 * while a detail page covers them.
 */
interface PlaylistHost {
    fun setPlayBarVisible(visible: Boolean, duration: Int)
}
