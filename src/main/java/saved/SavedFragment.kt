/*
 * Builds a one-button alert from the strings that newInstance puts in its arguments.
 */
package saved

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import res.R

/** Tells where the cut was saved: its title, path and format. */
class SavedFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if the fragment was made without arguments; keeping the values
        // in arguments lets the system rebuild the dialog after a configuration change.
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString("title"))
            .setMessage(getString(R.string.cutter_saved_format, args.getString("path"), args.getString("codec")))
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        fun newInstance(title: String, path: String, codec: String, from: String): SavedFragment =
            SavedFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("path", path)
                    putString("codec", codec)
                    putString("from", from)
                }
            }
    }
}
