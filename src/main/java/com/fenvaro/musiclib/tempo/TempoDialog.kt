/*
 * Builds two labelled seek bars in code and puts them in an alert dialog. Each bar maps its 0 to
 * 15 progress to a value with toValue. Every change, from the user or from Reset, runs the row's
 * lambda, which writes PlaybackSettings, the preference and the callback.
 */
package com.fenvaro.musiclib.tempo

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import playback.PlaybackSettings
import prefs.PreferenceStore
import res.R

/**
 * Sets the playback speed and pitch, each 0.5x to 2.0x in steps of 0.1. A value is stored in
 * PlaybackSettings and the preferences at once, and handed to the callback.
 */
class TempoDialog : DialogFragment() {

    interface TempoCallback {
        fun onPitchChanged(pitch: Float)
        fun onSpeedChanged(speed: Float)
    }

    /**
     * Set only by newInstance; while it is null, changes are still stored but nobody is told.
     */
    private var callback: TempoCallback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        val settings = PlaybackSettings.getInstance()
        val layout = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        val speedBar = addRow(layout, R.string.queue_speed, settings.speed) { v ->
            settings.speed = v
            PreferenceStore.put(ctx, "key_playback_speed", v)
            callback?.onSpeedChanged(v)
        }
        val pitchBar = addRow(layout, R.string.queue_pitch, settings.pitch) { v ->
            settings.pitch = v
            PreferenceStore.put(ctx, "key_playback_pitch", v)
            callback?.onPitchChanged(v)
        }
        return AlertDialog.Builder(ctx)
            .setTitle(R.string.queue_tempo)
            .setView(layout)
            .setPositiveButton(R.string.queue_ok, null)
            .setNeutralButton(R.string.queue_reset) { _, _ -> speedBar.progress = toProgress(1f); pitchBar.progress = toProgress(1f) }
            .create()
    }

    private fun addRow(layout: LinearLayout, label: Int, value: Float, onChange: (Float) -> Unit): SeekBar {
        val text = TextView(layout.context).apply { text = getString(label, value) }
        val bar = SeekBar(layout.context).apply {
            max = 15
            // Set before the listener is attached, so opening the dialog stores nothing.
            progress = toProgress(value)
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // fromUser is not checked, so Reset's changes are handled like drags.
                    val v = toValue(progress)
                    text.text = getString(label, v)
                    onChange(v)
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
        layout.addView(text)
        layout.addView(bar)
        return bar
    }

    companion object {
        /**
         * A value of 1.0 gives round(0.5 × 10) = 5; a value of 2.3 would give 18 and is clamped to
         * 15.
         */
        private fun toProgress(value: Float) = Math.round((value - 0.5f) * 10).coerceIn(0, 15)
        /**
         * Progress 5 gives (5 + 5) / 10 = 1.0, progress 0 gives 0.5 and progress 15 gives 2.0.
         */
        private fun toValue(progress: Int) = (5 + progress) / 10f

        @JvmStatic fun newInstance(callback: TempoCallback): TempoDialog = TempoDialog().also { it.callback = callback }
    }
}
