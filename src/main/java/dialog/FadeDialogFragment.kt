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

/** Sets the fade in and fade out of the saved cut, 0 to 10 s each in steps of 0.5 s. */
class FadeDialogFragment : DialogFragment() {
    private val viewModel: CutterViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val fadeIn = addRow(layout, R.string.cutter_fade_in_format, viewModel.fadeIn().value ?: 0)
        val fadeOut = addRow(layout, R.string.cutter_fade_out_format, viewModel.fadeOut().value ?: 0)
        return AlertDialog.Builder(requireContext()).setView(layout)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.setFade(fadeIn.progress * 500, fadeOut.progress * 500) }
            .create()
    }

    private fun addRow(layout: LinearLayout, format: Int, ms: Int): SeekBar {
        val label = TextView(layout.context)
        val bar = SeekBar(layout.context).apply { max = 20 }
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                label.text = getString(format, progress / 2f)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        bar.progress = ms / 500
        label.text = getString(format, bar.progress / 2f)
        layout.addView(label)
        layout.addView(bar)
        return bar
    }
}
