/*
 * Builds a sort entry and, for some page types, a views entry, and hands them to MenuPopup. type
 * can change between shows through setType, so one instance follows a page whose type changes. Of
 * Callback, only onSortItemClick and onViewsItemClick are called here.
 */
package com.fenvaro.musiclib.view.dialog

import android.app.Activity
import android.widget.RelativeLayout
import android.widget.TextView
import app.player.R

/** A library detail page's More menu: its sort menu, and for pages that have one, the views menu. */
class MoreDialog(activity: Activity?, private var type: Int, cancelable: Boolean) : MenuPopup(activity!!) {
    interface Callback {
        fun onFirstItemClick(textView: TextView)
        fun onSecondItemClick(textView: TextView)
        fun onSortItemClick(view: RelativeLayout)
        fun onViewsItemClick()
    }

    private var callback: Callback? = null

    fun setType(type: Int) { this.type = type }

    fun setCallback(callback: Callback?) { this.callback = callback }

    /** Pages of types 0, 5, 6 and 7 show as a list or a grid. */
    fun show(anchor: android.view.View?) {
        // The sort entry hands the callback its row view, not the text.
        val items = mutableListOf<Pair<Int, (RelativeLayout, TextView) -> Unit>>(R.string.tracks_sort to { row, _ -> callback?.onSortItemClick(row) })
        // For example, type 5 gives two rows, sort then views; type 1 gives sort alone.
        if (type in intArrayOf(0, 5, 6, 7)) items.add(R.string.views_title to { _, _ -> callback?.onViewsItemClick() })
        showItems(anchor, items)
    }
}
