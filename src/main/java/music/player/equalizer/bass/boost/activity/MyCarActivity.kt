/*
 * Car-mode screen whose layout update shows a simple-mode playlist dialog with a fade transition.
 */
package music.player.equalizer.bass.boost.activity

import androidx.fragment.app.FragmentTransaction
import app.carmode.CarModeActivity
import app.library.ui.PlaylistDialogFragment

class MyCarActivity : CarModeActivity() {
    override fun updateCarModeLayout() {
        try {
            val dialog = PlaylistDialogFragment()
            dialog.setSimpleMode(true)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            // Showing the dialog commits the transaction. An IllegalStateException, as after the
            // state is saved, is logged instead of crashing.
            dialog.show(transaction, "BottomPlayDialog")
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }
}
