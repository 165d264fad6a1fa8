/*
 * isPaid returns false on every call, so any check against it takes the non-premium branch.
 * showUpgrade builds an AlertDialog whose single button has no listener and only dismisses it.
 */
package app.music

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import res.R

/**
 * The premium tier. No purchase can be made here, so nothing is paid for: the upgrade prompt only
 * tells that the action needs premium.
 */
object SubscriptionHelper {
    @JvmStatic fun isPaid(): Boolean = false

    @JvmStatic fun showUpgrade(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.queue_premium_title)
            .setMessage(R.string.queue_premium_message)
            .setPositiveButton(R.string.queue_ok, null)
            .show()
    }
}
