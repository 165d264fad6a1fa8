/*
 * Builds a bare container, puts one songs page in it on first creation, and reports back through
 * DetailDialogCallback: onFinished when the page asks to close, and onCancelled when the dialog is
 * cancelled.
 */
package app.ui.musiclist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import app.player.R

/**
 * The album or artist page over the current screen (arguments musicType "album_music" or
 * "artist_music", libraryPlayId, libraryName): the library's songs page (LibrarySongsFragment)
 * in a full-screen dialog. Its Back finishes the dialog; dismissing it otherwise cancels.
 */
class DetailFragmentDialog : DialogFragment() {

    interface DetailDialogCallback {
        fun onCancelled()
        fun onFinished()
    }

    private var detailListener: DetailDialogCallback? = null

    fun setDetailListener(listener: DetailDialogCallback?) { detailListener = listener }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so that the style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.LibraryFullScreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.detailContainer }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On recreation the child manager restores its page itself, so adding one here again would
        // stack a second copy.
        if (savedInstanceState != null) return
        val songs = LibrarySongsFragment()
        songs.arguments = arguments
        songs.setOnDismiss {
            detailListener?.onFinished()
            // Dismissing does not trigger onCancel, so a finish never also reports cancelled.
            dismissAllowingStateLoss()
        }
        childFragmentManager.beginTransaction().add(view.id, songs).commit()
    }

    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        detailListener?.onCancelled()
    }
}
