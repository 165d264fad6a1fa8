/*
 * Wraps the platform seek bar: key progress values are drawn as small grey dots behind the track,
 * and the listener setter adapts the platform callbacks to ones that pass this bar itself.
 */
package com.fenvaro.basscutter.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/** A seek bar with marks at key progress values and a listener that names this class. */
class ProgressSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatSeekBar(context, attrs) {

    interface OnProgressChangedListener {
        fun onStartTrackingTouch(seekBar: ProgressSeekBar)
        fun onProgressChanged(seekBar: ProgressSeekBar, process: Int, fromUser: Boolean)
        fun onStopTrackingTouch(seekBar: ProgressSeekBar)
    }

    /**
     * Each setKeyProgress call appends; duplicates are kept and nothing removes a mark.
     */
    private val keys = mutableListOf<Int>()
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }

    fun setKeyProgress(progress: Int) {
        keys.add(progress)
        invalidate()
    }

    fun setOnProgressChangedListener(listener: OnProgressChangedListener) {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) =
                listener.onProgressChanged(this@ProgressSeekBar, progress, fromUser)
            override fun onStartTrackingTouch(seekBar: SeekBar) = listener.onStartTrackingTouch(this@ProgressSeekBar)
            override fun onStopTrackingTouch(seekBar: SeekBar) = listener.onStopTrackingTouch(this@ProgressSeekBar)
        })
    }

    override fun onDraw(canvas: Canvas) {
        val w = width - paddingLeft - paddingRight
        if (max > 0) for (k in keys) {
            // X is a fraction of the track between the paddings: with max 100 and a 200 px track,
            // key 25 sits 50 px past paddingLeft.
            canvas.drawCircle(paddingLeft + w * k / max.toFloat(), height / 2f, 4f, markPaint)
        }
        // Marks are drawn before super, so the track and thumb paint over them.
        super.onDraw(canvas)
    }
}
