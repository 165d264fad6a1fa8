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

/** Sets the volume of the saved cut, 0% to 200%. */
class VolumeDialogFragment : DialogFragment() {
    private val viewModel: CutterViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val label = TextView(requireContext())
        val bar = SeekBar(requireContext()).apply { max = 200 }
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                label.text = getString(R.string.cutter_volume_format, progress)
                if (fromUser) viewModel.setVolume(progress)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        bar.progress = viewModel.volume().value ?: 100
        label.text = getString(R.string.cutter_volume_format, bar.progress)
        layout.addView(label)
        layout.addView(bar)
        return AlertDialog.Builder(requireContext()).setView(layout).setPositiveButton(android.R.string.ok, null).create()
    }
}
