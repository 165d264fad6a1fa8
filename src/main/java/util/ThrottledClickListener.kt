/*
 * onClick filters clicks by elapsed realtime before passing accepted ones to onSafeClick.
 */
package util

import android.view.View

/** Takes one click in each half second. */
abstract class ThrottledClickListener : View.OnClickListener {
    private var lastClick = 0L

    abstract fun onSafeClick(view: View?)
    abstract fun onPressDown(v: View?)
    abstract fun onPressUp(v: View?)

    override fun onClick(v: View?) {
        val now = android.os.SystemClock.elapsedRealtime()
        // Clicks within 500 ms of the last accepted one are dropped without moving the timer:
        // clicks at 1000, 1300 and 1600 ms deliver 1000 and 1600.
        if (now - lastClick < 500) return
        lastClick = now
        onSafeClick(v)
    }
}
