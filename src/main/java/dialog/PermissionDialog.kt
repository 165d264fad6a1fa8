/*
 * Shows a three-button alert for the video permission and forwards each button to the single
 * Listener set before show. The dialog itself requests nothing.
 */
package dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import res.R

/** Asks for the video permission: allow (system request), cancel, or open the app's settings. */
class PermissionDialog(private val activity: Activity) {
    interface Listener {
        fun onAllowClick()
        fun onCancelClick()
        fun onSettingsClick()
    }

    /**
     * This stays null until setListener is called, and a button pressed before then does nothing.
     * A later setListener replaces the earlier listener.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setMessage(R.string.video_grant_permission)
            .setPositiveButton(R.string.video_permission_allow) { _, _ -> listener?.onAllowClick() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener?.onCancelClick() }
            .setNeutralButton(R.string.video_permission_settings) { _, _ -> listener?.onSettingsClick() }
            .show()
    }
}
