/*
 * Builds a one-slider dialog that writes every user move straight to CutterViewModel as a tempo
 * factor. OK only closes the dialog.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import res.R
import viewmodel.CutterViewModel

/** Sets the tempo of the saved cut, 0.5x to 2.0x in steps of 0.1, at the same pitch. */
class TempoDialogFragment : DialogFragment() {
    private val viewModel: CutterViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // Step n means (5 + n) / 10, so step 0 is 0.5x and step 15 is 2.0x. A stored 1.0 starts
        // the bar at round(0.5 * 10) = 5, and a null tempo counts as 1.0.
        addSeekRow(layout, 15, Math.round(((viewModel.tempo().value ?: 1f) - 0.5f) * 10),
            { getString(R.string.cutter_tempo_format, (5 + it) / 10f) }) { viewModel.setTempo((5 + it) / 10f) }
        return AlertDialog.Builder(requireContext()).setView(layout).setPositiveButton(android.R.string.ok, null).create()
    }
}
