/*
 * Offers six fixed orders through MenuPopup, each row passing its TextView to one Callback method.
 * type is stored but does not change the rows. onFirstOptionClick and onThirdOptionClick are never
 * called here.
 */
package com.fenvaro.musiclib.view.dialog

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.player.R

/** A library detail page's sort menu; the page stores the order that is picked. */
class SortDialog(activity: Activity?, private val type: Int) : MenuPopup(activity!!) {
    interface Callback {
        fun onFirstOptionClick(textView: TextView)
        fun onAlbumClick(textView: TextView)
        fun onThirdOptionClick(textView: TextView)
        fun onDurationClick(textView: TextView)
        fun onYearClick(textView: TextView)
        fun onArtistClick(textView: TextView)
        fun onNameClick(textView: TextView)
        fun onNameDescClick(textView: TextView)
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback?) { this.callback = callback }

    fun show(anchor: View?) {
        // Turns a Callback method into the pair MenuPopup takes, dropping the row view; callback
        // is read at tap time, so with none the tap only closes the menu.
        fun item(text: Int, action: Callback.(TextView) -> Unit): Pair<Int, (RelativeLayout, TextView) -> Unit> =
            text to { _, label -> callback?.action(label) }
        // Rows show in this order: name, name descending, artist, album, duration, year.
        showItems(anchor, listOf(
            item(R.string.sort_name) { onNameClick(it) },
            item(R.string.sort_name_desc) { onNameDescClick(it) },
            item(R.string.sort_artist) { onArtistClick(it) },
            item(R.string.sort_album) { onAlbumClick(it) },
            item(R.string.sort_duration) { onDurationClick(it) },
            item(R.string.sort_year) { onYearClick(it) },
        ))
    }
}
