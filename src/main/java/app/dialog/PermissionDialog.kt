/*
 * Builds an alert with the given icon and message and two buttons that report to an optional
 * Callback. Set the callback before the user taps; without it, a tap only closes the dialog.
 */
package app.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import res.R

/** Explains why a permission is needed; the user allows it or cancels. */
class PermissionDialog(activity: Activity, iconRes: Int, message: String) : AlertDialog(activity) {
    interface Callback {
        fun onConfirm()
        fun onCancel()
    }

    private var callback: Callback? = null

    init {
        setIcon(iconRes)
        setMessage(message)
        setButton(BUTTON_POSITIVE, activity.getString(R.string.permission_allow)) { _, _ -> callback?.onConfirm() }
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel)) { _, _ -> callback?.onCancel() }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }
}
