/*
 * Receives the sort option, stores it on the fragment and, only if permission was granted, picks
 * what the store view model loads from the fragment's current path and view mode.
 */
package app.videolibrary

import android.text.TextUtils
import android.view.View

internal class PermissionGrantHandler(
    private val fragment: VideoLibraryFragment,
    private val granted: Boolean,
) : (Pair<*, *>) -> Unit {
    override fun invoke(sortOption: Pair<*, *>) {
        fragment.updateSortOption(sortOption)

        // When permission was denied, nothing is loaded.
        if (granted) {
            if (!TextUtils.isEmpty(fragment.currentPath)) {
                // With a path set, mode 2 searches that path, mode 3 shows everything with the
                // flag true, and any other mode shows that folder.
                when (fragment.viewMode) {
                    2 -> {
                        fragment.videoStoreViewModel.showSearchResults(
                            fragment.currentPath,
                            sortOption,
                            false,
                        )
                    }

                    3 -> {
                        fragment.videoStoreViewModel.showAll(sortOption, true)
                    }

                    else -> {
                        fragment.videoStoreViewModel.showFolder(
                            fragment.currentPath,
                            sortOption,
                            false,
                        )
                    }
                }
            } else {
                // With no current path in view mode 2, the list is cleared and the included layout
                // hidden instead of loading.
                if (fragment.viewMode == 2) {
                    fragment.binding.includedLayout.root.visibility = View.GONE
                    fragment.videoAdapter.updateItems(mutableListOf())
                } else {
                    // Without a path, modes other than 2 show everything and pass true only for
                    // mode 3; for example, mode 1 calls showAll(sortOption, false).
                    fragment.videoStoreViewModel.showAll(
                        sortOption,
                        fragment.viewMode == 3,
                    )
                }
            }
        }
    }
}
