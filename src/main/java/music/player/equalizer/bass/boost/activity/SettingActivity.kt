/*
 * Settings screen on the library's settings activity that finishes itself when a close-settings
 * broadcast arrives. onCreate sets the theme before super so the views inflate with it, then
 * registers the receiver. onDestroy unregisters the receiver if one was registered.
 */
package music.player.equalizer.bass.boost.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import app.player.MusicApplication
import com.fenvaro.musiclib.activity.LibrarySettingActivity
import res.R
import app.music.PlaylistActions

class SettingActivity : LibrarySettingActivity() {

    private var receiver: FinishReceiver? = null

    private fun registerCloseReceiver() {
        receiver = FinishReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(PlaylistActions.of(MusicApplication.getInstance()).closeSettingsAction)
        // On API 33 and later the export flag is given. The receiver is marked exported, so
        // broadcasts from outside the app can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(receiver, intentFilter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        registerCloseReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        receiver?.let { unregisterReceiver(it) }
    }

    inner class FinishReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents with no action are ignored. Only the close-settings action finishes the
            // screen.
            val action = intent.action ?: return
            if (action == PlaylistActions.of(MusicApplication.getInstance()).closeSettingsAction) {
                finish()
            }
        }
    }
}
