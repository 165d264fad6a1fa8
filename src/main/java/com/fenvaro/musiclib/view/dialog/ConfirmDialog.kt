/*
 * Wires the positive and negative buttons, labelled with the platform's own OK and Cancel strings,
 * to a listener set after construction. Closing by back or an outside touch calls neither method.
 */
package com.fenvaro.musiclib.view.dialog

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** Asks a yes-or-no question; the listener hears the answer. */
class ConfirmDialog(activity: Activity, title: String, message: String) : AlertDialog(activity) {
    interface OnConfirmListener {
        fun onConfirm()
        fun cancel()
    }

    /**
     * Null until set; a null listener leaves both buttons only closing the dialog.
     */
    private var listener: OnConfirmListener? = null

    init {
        setTitle(title)
        setMessage(message)
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok)) { _, _ -> listener?.onConfirm() }
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel)) { _, _ -> listener?.cancel() }
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) { this.listener = listener }
}
