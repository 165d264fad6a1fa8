/*
 * Holds a title, a message and two buttons whose clicks go to a listener set later; the dialog
 * itself clears nothing, only the listener's onConfirm acts.
 */
package com.fenvaro.musiclib.view.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import res.R

/** Asks before the play queue is emptied. */
class ClearPlaylistDialog(context: Context, title: String, message: String) : AlertDialog(context) {

    interface Listener {
        fun onConfirm()
        fun cancel()
    }

    /**
     * Read at click time, so it may be set any time before then; when null, both buttons only
     * close the dialog.
     */
    private var listener: Listener? = null

    init {
        setTitle(title)
        setMessage(message)
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.queue_ok)) { _, _ -> listener?.onConfirm() }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.queue_cancel)) { _, _ -> listener?.cancel() }
    }

    fun setListener(listener: Listener?) { this.listener = listener }
}
