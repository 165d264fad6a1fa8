/*
 * Makes adapter items of view type 2 or 3 take two grid spans and every other item take one.
 */
package app.videolibrary

import androidx.recyclerview.widget.GridLayoutManager

class SpanSizeLookup internal constructor(private val fragment: VideoLibraryFragment) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return when (fragment.videoAdapter.getItemViewType(position)) {
            2 -> 2
            3 -> 2
            else -> 1
        }
    }
}
