/*
 * Subclasses supply the layout, the privacy page and the main activity class; onCreate either
 * waits briefly and opens the main screen, or shows the agreement dialog first.
 */
package launcher

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import prefs.PreferenceStore
import res.R

/**
 * The launcher's start page: shows its content, asks once for agreement to the privacy policy
 * (with a link to it), then opens the main screen and closes itself.
 */
abstract class StartPageBaseActivity : AppCompatActivity() {
    abstract fun getMainActivityClass(): Class<*>
    abstract fun showPrivacy()
    abstract fun initContentView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the dialog, so it shows behind it.
        initContentView()
        if (PreferenceStore.get(this, KEY_PRIVACY_AGREED, false) as Boolean) {
            Handler(Looper.getMainLooper()).postDelayed({ openMain() }, START_DELAY_MS)
        } else {
            AlertDialog.Builder(this)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_message)
                .setCancelable(false)
                .setNeutralButton(R.string.privacy_policy, null)
                .setNegativeButton(R.string.privacy_disagree) { _, _ -> finish() }
                .setPositiveButton(R.string.privacy_agree) { _, _ ->
                    PreferenceStore.put(this, KEY_PRIVACY_AGREED, true)
                    openMain()
                }
                .show()
                // The policy link leaves the dialog open, so the user can still agree after reading.
                .getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener { showPrivacy() }
        }
    }

    private fun openMain() {
        // A start page closed during the delay, e.g. by back, opens nothing when the delayed call
        // runs.
        if (isFinishing) return
        startActivity(Intent(this, getMainActivityClass()))
        // Finishing keeps the start page out of the back stack.
        finish()
    }

    private companion object {
        const val KEY_PRIVACY_AGREED = "key_privacy_agreed"
        const val START_DELAY_MS = 500L
    }
}
