/*
 * Builds the add-to-playlist dialog with the songs and shows it in the host fragment's child
 * fragment manager, so the dialog belongs to the host.
 */
package util

import androidx.fragment.app.Fragment
import com.fenvaro.musiclib.view.dialog.AddToPlaylistDialog
import model.Song

/** Lets the user pick a playlist (or make one) for the songs; the host closes when they are added. */
object PlaylistPicker {
    @JvmStatic
    fun show(host: Fragment, songs: List<Song>, dismissHost: Boolean) {
        val dialog = AddToPlaylistDialog()
        dialog.setSongs(songs)
        dialog.setListener(object : AddToPlaylistDialog.Listener {
            override fun onAdded(count: Int) {
                // The host is closed only when dismissHost is set and the host is a
                // DialogFragment. The state-loss-tolerant dismissal also works after the host's
                // state was saved.
                if (dismissHost) (host as? androidx.fragment.app.DialogFragment)?.dismissAllowingStateLoss()
            }
            override fun cancel() {}
        })
        dialog.show(host.childFragmentManager, "AddPlaylistFragmentDialog")
    }
}
