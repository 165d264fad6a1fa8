/*
 * Sizes grid cells by adapter view type: items of type 2 or 3 take two spans, and every other item
 * takes one.
 */
package com.fenvaro.videolibrary.ui.folder

import androidx.recyclerview.widget.GridLayoutManager

class FolderSpanSizeLookup(
    private val fragment: FolderFragment
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return if (fragment.getFolderAdapter().getItemViewType(position) == 2 || fragment.getFolderAdapter().getItemViewType(
                position
            ) == 3
        ) {
            2
        } else {
            1
        }
    }
}
