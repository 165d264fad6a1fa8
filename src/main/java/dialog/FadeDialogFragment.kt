/*
 * Builds a two-row dialog that edits the cut's fade in and fade out, and writes both to the shared
 * CutterViewModel only when OK is pressed.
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

/** Sets the fade in and fade out of the saved cut, 0 to 10 s each in steps of 0.5 s. */
class FadeDialogFragment : DialogFragment() {
    private val viewModel: CutterViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // The view model counts 500 per half-second step, which is milliseconds. A stored 3000
        // starts the bar at step 6 and the label shows 3.0. A null value starts the bar at 0.
        val fadeIn = addSeekRow(layout, 20, (viewModel.fadeIn().value ?: 0) / 500, { getString(R.string.cutter_fade_in_format, it / 2f) })
        val fadeOut = addSeekRow(layout, 20, (viewModel.fadeOut().value ?: 0) / 500, { getString(R.string.cutter_fade_out_format, it / 2f) })
        // Moving a bar only changes its label. Cancel drops the changes, and OK multiplies both
        // step counts back by 500 in one setFade call.
        return AlertDialog.Builder(requireContext()).setView(layout)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.setFade(fadeIn.progress * 500, fadeOut.progress * 500) }
            .create()
    }
}
