/*
 * Two rows, list then grid, built through MenuPopup; each passes its TextView to the matching
 * Callback method, and with no callback a tap only closes the menu.
 */
package com.fenvaro.musiclib.view.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.player.R

/** A library detail page's views menu: a list or a grid. */
class ViewsDialog(activity: Activity?) : MenuPopup(activity!!) {
    interface Callback {
        fun onListModeClick(textView: TextView)
        fun onGridModeClick(textView: TextView)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback?) { this.callback = callback }

    fun show(anchor: View?) {
        showItems(anchor, listOf(
            R.string.views_list to { _, label -> callback?.onListModeClick(label) },
            R.string.views_grid to { _, label -> callback?.onGridModeClick(label) },
        ))
    }
}
