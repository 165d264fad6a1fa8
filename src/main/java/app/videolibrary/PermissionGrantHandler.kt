package app.videolibrary

import android.text.TextUtils
import android.view.View

/**
 * Runs after a permission request. The pair always goes to the fragment first, and [granted] is
 * fixed when the handler is built.
 */
internal class PermissionGrantHandler(
    private val fragment: VideoLibraryFragment,
    private val granted: Boolean,
) : (Pair<*, *>) -> Unit {
    override fun invoke(result: Pair<*, *>) {
        fragment.handlePermissionResult(result)

        // When permission was denied, nothing is loaded.
        if (granted) {
            if (!TextUtils.isEmpty(fragment.currentPath)) {
                when (fragment.viewMode) {
                    2 -> {
                        fragment.videoStoreViewModel.showSearchResults(
                            fragment.currentPath,
                            result,
                            false,
                        )
                    }

                    3 -> {
                        fragment.videoStoreViewModel.showAll(result, true)
                    }

                    else -> {
                        fragment.videoStoreViewModel.showFolder(
                            fragment.currentPath,
                            result,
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
                    // The flag is true only in view mode 3.
                    fragment.videoStoreViewModel.showAll(
                        result,
                        fragment.viewMode == 3,
                    )
                }
            }
        }
    }
}
