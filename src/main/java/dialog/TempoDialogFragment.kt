package dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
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
        val label = TextView(requireContext())
        val bar = SeekBar(requireContext()).apply { max = 15 }
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                label.text = getString(R.string.cutter_tempo_format, (5 + progress) / 10f)
                if (fromUser) viewModel.setTempo((5 + progress) / 10f)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        bar.progress = Math.round(((viewModel.tempo().value ?: 1f) - 0.5f) * 10)
        label.text = getString(R.string.cutter_tempo_format, (5 + bar.progress) / 10f)
        layout.addView(label)
        layout.addView(bar)
        return AlertDialog.Builder(requireContext()).setView(layout).setPositiveButton(android.R.string.ok, null).create()
    }
}
