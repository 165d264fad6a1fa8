/*
 * Builds labels from a fixed minute list and checks the row saved last time. On a pick it saves
 * the row index and sends the callback the length in milliseconds.
 */
package app.timer

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import res.R
import sleeptimer.SleepTimerCallback
import sleeptimer.SleepTimerPrefs

/** The sleep timer picker: off (a duration of 0, which cancels a running timer), or a number of minutes after which playback stops. */
object AttributeUtil {
    private val MINUTES = intArrayOf(0, 15, 30, 45, 60, 90)

    @JvmStatic
    fun showSleepTimerPicker(activity: Activity, themeColor: Int, normalColor: Int, iconColor: Int, accentColor: Int, callback: SleepTimerCallback) {
        val labels = MINUTES.map { if (it == 0) activity.getString(R.string.sleep_timer_off) else activity.getString(R.string.sleep_timer_minutes, it) }
        AlertDialog.Builder(activity)
            .setTitle(R.string.home_sleep_timer)
            .setSingleChoiceItems(labels.toTypedArray(), SleepTimerPrefs.getMode(activity)) { dialog, which ->
                SleepTimerPrefs.saveMode(activity, which)
                // For example, row 2 gives 30 × 60,000 = 1,800,000 ms, and row 0 gives 0.
                callback.onDurationSelected(MINUTES[which] * 60_000L)
                dialog.dismiss()
            }
            .show()
    }
}
