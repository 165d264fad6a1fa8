/*
 * Builds the detail page for one library entry; the result may be null, so callers must handle
 * having no fragment.
 */
package detail

import androidx.fragment.app.Fragment

/** Opens the songs of an album, artist, folder, genre or playlist as a page over the library. */
interface DetailNavigator {
    fun showDetailFragment(
        type: String,
        libraryPlayId: Long,
        libraryFolderPath: String,
        libraryName: String,
        isShowPlayBottom: Boolean
    ): Fragment?
}
