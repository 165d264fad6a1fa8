/*
 * Shows a song's More menu as an AlertDialog built from dialog_more and forwards each choice to a
 * Listener. Set the song and the listener before showing: they live only in fields, and both the
 * title and every click read them. Each item calls its Listener method with the song and then
 * dismisses, so the listener hears the action before onDismiss.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.player.R
import model.Song

/**
 * A song's More menu in the library lists: add to queue, add to playlist, cut, cover, lyric and
 * delete. The page that opens it hears the chosen action, then the dismissal.
 */
class MoreDialog : DialogFragment() {
    /** Each page handles the actions that it offers; the others do nothing. */
    interface Listener {
        fun onDismiss() {}
        fun onMenuClick(view: View, song: Song?) {}
        fun onAddToQueue(song: Song?) {}
        fun onAddToPlaylist(song: Song?) {}
        fun onCut(song: Song?) {}
        fun onDownloadCover(song: Song?) {}
        fun onDownloadLyric(song: Song?) {}
        fun onDelete(song: Song?) {}
    }

    private var listener: Listener? = null
    private var song: Song? = null

    fun setListener(listener: Listener?) { this.listener = listener }

    fun setSong(song: Song?) { this.song = song }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.dialog_more, null)
        view.findViewById<TextView>(R.id.moreTitle).text = song?.title
        // Wires one item: the action runs as an extension on the listener, so a null listener
        // skips the action but the dialog still closes.
        fun item(id: Int, action: Listener.(Song?) -> Unit) = view.findViewById<View>(id).setOnClickListener {
            listener?.action(song)
            dismiss()
        }
        item(R.id.moreAddToQueue) { onAddToQueue(it) }
        item(R.id.moreAddToPlaylist) { onAddToPlaylist(it) }
        item(R.id.moreCut) { onCut(it) }
        item(R.id.moreCover) { onDownloadCover(it) }
        item(R.id.moreLyric) { onDownloadLyric(it) }
        item(R.id.moreDelete) { onDelete(it) }
        // Tapping the title reports the view and the song but leaves the dialog open.
        view.findViewById<View>(R.id.moreTitle).setOnClickListener { listener?.onMenuClick(it, song) }
        return AlertDialog.Builder(requireContext()).setView(view).create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }
}
