/*
 * Tries the caller's intent inside the given package and falls back to that package's store page,
 * with source as the referrer.
 */
package promotion

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Opens a companion app of the maker with the given intent, or its store page when it is not installed. */
object AppPromotion {
    @JvmStatic
    fun openOrDownload(activity: Activity, intent: Intent, packageName: String, source: String, iconRes: Int, titleRes: Int, summaryRes: Int) {
        intent.setPackage(packageName)
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            // %3D is an encoded =, so the referrer carries utm_source=source as one query value.
            val store = Uri.parse("market://details?id=$packageName&referrer=utm_source%3D$source")
            activity.startActivity(Intent(Intent.ACTION_VIEW, store).putExtra(Intent.EXTRA_TITLE, activity.getString(titleRes)))
        }
    }
}
