/*
 * The NumberPicker's positions index durations, and its labels are those values with an s suffix;
 * the picker value is an index, turned back into seconds on OK.
 */
package popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.PopupWindow
import com.fenvaro.music.base.R
import util.ScanPrefs

/** Picks the scan filter's minimum song length, in seconds, from a wheel; OK reports it and closes. */
class DurationPopupWindow(context: Context) : PopupWindow(context) {

    interface OnDurationSelectedListener {
        fun onDurationSelected(duration: Int)
    }

    private val durations = intArrayOf(0, 10, 20, 30, 45, 60, 90, 120)
    private var listener: OnDurationSelectedListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.popup_duration, null)
        val picker = view.findViewById<NumberPicker>(R.id.duration_picker)
        picker.minValue = 0
        picker.maxValue = durations.size - 1
        picker.displayedValues = durations.map { "${it}s" }.toTypedArray()
        // A stored value that is not in the list gives indexOf -1, which becomes 0, so the wheel
        // opens on 0s; a stored 30 opens on position 3.
        picker.value = durations.indexOf(ScanPrefs.getFilterDuration(context)).coerceAtLeast(0)
        view.findViewById<android.view.View>(R.id.duration_ok).setOnClickListener {
            // With no listener set, the choice is dropped, but the popup still closes.
            listener?.onDurationSelected(durations[picker.value])
            dismiss()
        }
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0))
    }

    fun setOnDurationSelectedListener(listener: OnDurationSelectedListener) {
        this.listener = listener
    }
}
