/*
 * Keeps a record-audio refusal flag in PreferenceStore. handleDenied sets it when no rationale is
 * left, and isGranted reads it. isGranted treats a missing or non-true value as granted, because
 * only true fails its test. resolveColor treats a textColor of zero as unset, so a stored
 * transparent black also comes out white.
 */
package app.music

import android.app.Activity
import android.graphics.Color
import android.widget.Toast
import androidx.core.app.ActivityCompat
import prefs.PreferenceStore
import app.player.MusicApplication
import res.R

object PermissionHelper {
    /** The colour of lyric text on the lock screen: the theme's text colour, white while none is set. */
    @JvmStatic fun resolveColor(app: MusicApplication): Int = app.textColor.takeIf { it != 0 } ?: Color.WHITE

    /** False once the user has refused the record-audio permission for good; asking is then left to the app settings. */
    @JvmStatic fun isGranted(activity: Activity): Boolean = PreferenceStore.get(activity, KEY_RECORD_REFUSED, false) != true

    /** A refusal with no rationale left is for good: later asks go to the app settings. */
    @JvmStatic fun handleDenied(activity: Activity, rationale: Boolean) {
        // Nothing in this object clears the flag; the toast shows on every denial, lasting or not.
        if (!rationale) PreferenceStore.put(activity, KEY_RECORD_REFUSED, true)
        Toast.makeText(activity, R.string.record_permission_denied, Toast.LENGTH_SHORT).show()
    }

    private const val KEY_RECORD_REFUSED = "record_permission_refused"

    /** The system would explain the audio permission before asking again. */
    @JvmStatic fun shouldShowRationale(activity: Activity) =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, ViewAnimator.audioPermission())
}
