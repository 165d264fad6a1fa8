/*
 * Shows only a ProgressBar; page is kept for the holder and is not read here. A null activity
 * makes construction throw.
 */
package com.fenvaro.musiclib.view.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/** A spinner over the screen while a library page loads; [page] is the page it stands for. */
class LoadingDialog(activity: Activity?, val page: Int, cancelable: Boolean) : Dialog(activity!!) {
    init {
        setContentView(ProgressBar(activity))
        setCancelable(cancelable)
    }
}
