/*
 * Builds a one-slider dialog whose steps are volume percents, written to CutterViewModel on each
 * user move. OK only closes the dialog.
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

/** Sets the volume of the saved cut, 0% to 200%. */
class VolumeDialogFragment : DialogFragment() {
    private val viewModel: CutterViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // A null volume starts the bar at 100. The bar's max of 200 clamps any larger stored value
        // on display.
        addSeekRow(layout, 200, viewModel.volume().value ?: 100,
            { getString(R.string.cutter_volume_format, it) }) { viewModel.setVolume(it) }
        return AlertDialog.Builder(requireContext()).setView(layout).setPositiveButton(android.R.string.ok, null).create()
    }
}
