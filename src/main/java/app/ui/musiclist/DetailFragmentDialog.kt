package app.ui.musiclist

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import res.R

/**
 * The album or artist page over the current screen (arguments musicType "album_music" or
 * "artist_music", libraryPlayId, libraryName). Its content is the library's detail page
 * (app.library.detail.LibraryDetailFragment), which is not part of the build yet: until it is,
 * the dialog tells the user that the page is unavailable and closes as cancelled.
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
        Toast.makeText(requireContext(), R.string.home_unavailable, Toast.LENGTH_SHORT).show()
        detailListener?.onCancelled()
        dismissAllowingStateLoss()
    }
}
