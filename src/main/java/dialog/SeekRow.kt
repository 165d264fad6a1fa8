/*
 * Builds the labelled SeekBar row that the cutter's fade, tempo and volume dialogs share. Each
 * dialog converts between bar steps and its own units in the text and onChange lambdas.
 */
package dialog

import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

/**
 * Adds a label over a seek bar to [layout]: the label shows [text] of the bar's value, and
 * [onChange] hears each move the user makes.
 */
internal fun addSeekRow(layout: LinearLayout, max: Int, progress: Int, text: (Int) -> String, onChange: (Int) -> Unit = {}): SeekBar {
    val label = TextView(layout.context)
    val bar = SeekBar(layout.context).apply { this.max = max }
    bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            label.text = text(progress)
            // Changes made in code, including the starting progress set below, refresh the label
            // but never reach onChange. So opening a dialog writes nothing back.
            if (fromUser) onChange(progress)
        }
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })
    bar.progress = progress
    // The SeekBar clamps a starting value outside 0 to max, so reading bar.progress back labels
    // the clamped value. It also covers a start at 0, which raises no change event.
    label.text = text(bar.progress)
    layout.addView(label)
    layout.addView(bar)
    return bar
}
