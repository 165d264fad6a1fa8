/*
 * Maps a key code to a playlist action and broadcasts it; any other key returns false, so the
 * system handles it.
 */
package input

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import app.music.IntentHelper
import app.music.PlaylistActions

/**
 * Media keys on a player screen: play/pause, next and previous go to the service. The headset
 * button plays or pauses on one press and skips on a double press.
 */
class KeyEventHandler(private val activity: Activity) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The queued single-press play for the headset button; non-null means a first press is still
     * waiting.
     */
    private var pendingHook: Runnable? = null

    fun handleKeyDown(keyCode: Int): Boolean {
        val actions = PlaylistActions.of(activity)
        val action = when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE -> actions.playAction
            KeyEvent.KEYCODE_MEDIA_NEXT -> actions.nextAction
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> actions.previousAction
            KeyEvent.KEYCODE_HEADSETHOOK -> {
                // A second press within 300 ms cancels the queued play and skips: presses at 0 and
                // 200 ms give next, while at 0 and 400 ms play fires at 300 and the second press
                // starts a new wait.
                val pending = pendingHook
                if (pending != null) {
                    handler.removeCallbacks(pending)
                    pendingHook = null
                    send(actions.nextAction)
                } else {
                    pendingHook = Runnable { pendingHook = null; send(actions.playAction) }.also { handler.postDelayed(it, DOUBLE_PRESS_MS) }
                }
                // The press is consumed even though its action may only follow later.
                return true
            }
            else -> return false
        }
        send(action)
        return true
    }

    /** A screen that goes away drops a headset press that still waits for its second press. */
    fun pause() {
        pendingHook?.let { handler.removeCallbacks(it) }
        pendingHook = null
    }

    private fun send(action: String) = activity.sendBroadcast(IntentHelper.newActionIntent(activity, action))

    private companion object {
        const val DOUBLE_PRESS_MS = 300L
    }
}
