/*
 * Shows a bottom-anchored dialog for the pitch held in the CutterViewModel shared with the host
 * activity, which the user changes with a seek bar or with buttons stepping by 0.1. The observer
 * converts the float pitch to an integer progress and derives the label from that rounded
 * progress, and the seek bar listener applies the inverse mapping. Observers and listeners are
 * wired in onViewCreated, after onCreateView has inflated the binding.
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

import databinding.DialogPitchBinding

import viewmodel.CutterViewModel

import java.util.Locale

import kotlin.math.roundToInt

class PitchDialogFragment : DialogFragment() {

    private lateinit var binding: DialogPitchBinding

    private val viewModel: CutterViewModel by activityViewModels()

    private fun observeState() {
        binding.pitchSeekBar.max = 200
        binding.pitchSeekBar.setKeyProgress(0)
        binding.pitchSeekBar.setKeyProgress(100)
        binding.pitchSeekBar.setKeyProgress(200)
        viewModel.getPitch().observe(this) {
            // Progress 0..200 maps to a pitch of -10.0..10.0
            val pitch: Int = (it * 10 + 100).roundToInt()
            binding.pitchText.setText(
                getString(
                    Strings.pitchFormat, String.format(Locale.ENGLISH, "%.1f", (pitch - 100) / 10f)
                )
            )
            binding.pitchSeekBar.progress = pitch
        }
    }

    private fun setupListeners() {
        binding.closeButton.setOnClickListener { dismiss() }
        // The buttons step from the view model's current pitch, not from the seek bar position, so
        // a pitch between tenths moves by exactly 0.1.
        binding.decreaseButton.setOnClickListener {
            viewModel.setPitch(viewModel.getCurrentPitch() - 0.1f)
        }
        binding.increaseButton.setOnClickListener {
            viewModel.setPitch(viewModel.getCurrentPitch() + 0.1f)
        }
        binding.pitchSeekBar.setOnProgressChangedListener(object : ProgressSeekBar.OnProgressChangedListener {
            override fun onStartTrackingTouch(seekBar: ProgressSeekBar) {
            }

            override fun onProgressChanged(seekBar: ProgressSeekBar, process: Int, fromUser: Boolean) {
                // Only user drags are forwarded, so progress set by the observer is not sent back.
                // Progress 130 becomes pitch 3.0.
                if (fromUser) {
                    viewModel.setPitch((process - 100) / 10f)
                }
            }

            override fun onStopTrackingTouch(seekBar: ProgressSeekBar) {
            }

        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DialogPitchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Same window setup as the cutter dialog: transparent background, bottom gravity and full
        // width, skipped when dialog or window is null.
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
