/*
 * Shows a bottom-anchored dialog with two seek bars that read and write the start and end times of
 * a CutterViewModel shared with the host activity. Times come from the view model in milliseconds.
 * The observers turn them into labels in seconds and into seek bar positions, while the seek bar
 * listeners turn user drags back into milliseconds. The binding is inflated in onCreateView and
 * must exist before onViewCreated wires the observers and listeners.
 */
package app.bass.dialog

import app.attrs.Strings
import app.attrs.Styles

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels

import com.fenvaro.basscutter.view.ProgressSeekBar

import databinding.DialogCutterBinding

import viewmodel.CutterViewModel

import java.util.Locale

class CutterDialogFragment : DialogFragment() {

    private lateinit var binding: DialogCutterBinding

    private val viewModel: CutterViewModel by activityViewModels()

    private fun observeState() {
        // One seek bar step is 100 ms
        binding.startSeekBar.max = 100
        binding.endSeekBar.max = 100
        viewModel.startTime().observe(this) {
            binding.startTimeText.setText(
                getString(
                    Strings.startTimeFormat, String.format(Locale.ENGLISH, "%.1fs", it / 1000f)
                )
            )
            // Integer division drops the remainder, so 2550 ms gives progress 25.
            binding.startSeekBar.progress = it / 100
        }
        viewModel.endTime().observe(this) {
            binding.endTimeText.setText(
                getString(
                    Strings.endTimeFormat, String.format(Locale.ENGLISH, "%.1fs", it / 1000f)
                )
            )
            binding.endSeekBar.progress = it / 100
        }
    }

    private fun setupListeners() {
        binding.closeButton.setOnClickListener { dismiss() }
        binding.startSeekBar.setOnProgressChangedListener(object : ProgressSeekBar.OnProgressChangedListener {
            override fun onStartTrackingTouch(seekBar: ProgressSeekBar) {
            }

            override fun onProgressChanged(seekBar: ProgressSeekBar, process: Int, fromUser: Boolean) {
                // Only user drags are forwarded, so progress set by the observers is not written
                // back, and a time such as 2550 ms is not replaced by its truncated 2500. Progress
                // 37 becomes 3700 ms.
                if (fromUser) {
                    viewModel.setStartTime(process * 100)
                }
            }

            override fun onStopTrackingTouch(seekBar: ProgressSeekBar) {
            }

        })
        binding.endSeekBar.setOnProgressChangedListener(object : ProgressSeekBar.OnProgressChangedListener {
            override fun onStartTrackingTouch(seekBar: ProgressSeekBar) {
            }

            override fun onProgressChanged(seekBar: ProgressSeekBar, process: Int, fromUser: Boolean) {
                if (fromUser) {
                    viewModel.setEndTime(process * 100)
                }
            }

            override fun onStopTrackingTouch(seekBar: ProgressSeekBar) {
            }

        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DialogCutterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, once the dialog exists. The transparent window background leaves
        // the layout's own drawing visible, and the window is pinned to the bottom at full width.
        // The setup is skipped when dialog or window is null.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setWindowAnimations(Styles.bottomDialogAnimation)
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeState()
        setupListeners()
    }


}
