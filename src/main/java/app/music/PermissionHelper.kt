package app.music

import android.app.Activity
import android.graphics.Color
import android.widget.Toast
import androidx.core.app.ActivityCompat
import app.player.MusicApplication
import res.R

object PermissionHelper {
    /** The colour of lyric text on the lock screen: the theme's text colour, white while none is set. */
    @JvmStatic fun resolveColor(app: MusicApplication): Int = app.textColor.takeIf { it != 0 } ?: Color.WHITE

    /** The system would explain the audio permission before asking again. */
    @JvmStatic fun shouldShowRationale(activity: Activity) =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, ViewAnimator.audioPermission())

    /** Access to the music was refused: says so; refused for good, the settings page is opened. */
    @JvmStatic fun handleDenied(activity: Activity, showRationale: Boolean) {
        Toast.makeText(activity, R.string.permission_audio_needed, Toast.LENGTH_LONG).show()
        if (!showRationale) NetworkUtil.openPermissionSettings(activity)
    }
}
