/*
 * Fills an AlertDialog with three padded text rows made by the local item helper. A tap closes the
 * dialog first and then calls the listener, so the dialog is gone before the listener runs.
 */
package com.fenvaro.musiclib.view.dialog

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import res.R

/** The current song's cover and lyric actions: find its lyric, take its cover from the file, remove its cover. */
class SongActionsDialog(activity: Activity) : AlertDialog(activity) {

    interface Listener {
        fun onDownloadLyric()
        fun onCoverFromFile()
        fun onRemoveCover()
    }

    private var listener: Listener? = null

    init {
        setTitle(R.string.queue_song_actions)
        val items = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // 16 density-independent pixels in raw pixels, e.g. 32 at density 2.0, used on all four
        // sides of every row.
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        fun item(text: Int, action: () -> Unit) = items.addView(TextView(activity).apply {
            setText(text)
            setPadding(pad, pad, pad, pad)
            // listener is read at tap time, so setListener may come after construction; when it is
            // null the tap only closes the dialog.
            setOnClickListener { dismiss(); action() }
        })
        item(R.string.queue_download_lyric) { listener?.onDownloadLyric() }
        item(R.string.queue_cover_from_file) { listener?.onCoverFromFile() }
        item(R.string.queue_remove_cover) { listener?.onRemoveCover() }
        setView(items)
    }

    fun setListener(listener: Listener?) { this.listener = listener }
}
