/*
 * Converts between ms and pixels through offset, the time at the left edge, and zoomLevel, which
 * fits total divided by zoomLevel ms across the width. Nothing draws until setupMarkers gives a
 * positive total and setWaveform gives peaks. Drawing takes one peak per pixel column, then the
 * shading, markers and playhead. A touch within 24 dp of a marker drags it and reports through the
 * listener; any other touch seeks on release.
 */
package com.fenvaro.basscutter.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Draws the waveform of the cutter with the start and end markers and the playhead. A touch near a
 * marker drags it (type 1 start, 2 end), any other touch seeks. Times are in ms.
 */
class CutterWaveformView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    interface OnWaveformListener {
        fun onSeek(time: Int)
        fun onDragStart(type: Int)
        fun onDragMove(time: Int)
        fun onDragEnd(type: Int)
    }

    private var listener: OnWaveformListener? = null
    private var peaks = FloatArray(0)
    private var total = 0
    private var start = 0
    private var end = 0
    private var current = 0
    private var trim = true
    private var playing = false
    /** Milliseconds from the left edge of the view; zoom scales how many ms one pixel holds. */
    private var offset = 0
    private var zoomLevel = 1f
    /**
     * 0 for none, 1 for start, 2 for end, the same codes the drag callbacks get.
     */
    private var dragging = 0

    private val wavePaint = Paint().apply { color = Color.rgb(0x4C, 0xAF, 0x50) }
    private val shadePaint = Paint().apply { color = Color.argb(0x80, 0, 0, 0) }
    private val markerPaint = Paint().apply { color = Color.WHITE; strokeWidth = 4f }
    private val headPaint = Paint().apply { color = Color.RED; strokeWidth = 3f }

    fun setOnWaveformListener(listener: OnWaveformListener) { this.listener = listener }

    fun setWaveform(peaks: FloatArray, count: Int) {
        // Copies only the first count peaks; a count above the array size pads with zeros.
        this.peaks = peaks.copyOf(count)
        invalidate()
    }

    fun setupMarkers(total: Int, frameCount: Int, start: Int, end: Int) {
        this.total = total
        this.start = start
        this.end = end
        invalidate()
    }

    fun setTrim(trim: Boolean) { this.trim = trim; invalidate() }
    fun setCurrentPosition(position: Int) { current = position; invalidate() }
    fun setPlaying(playing: Boolean) { this.playing = playing; invalidate() }

    fun seekTo(time: Int) {
        current = time.coerceIn(0, total)
        listener?.onSeek(current)
        invalidate()
    }

    fun scrollTo(time: Int) {
        // E.g. total 60000 at zoom 4 shows 15000 ms, so offset stays within 0 to 45000.
        offset = time.coerceIn(0, maxOf(0, total - visibleMs()))
        invalidate()
    }

    /** 1 zooms in, 2 zooms out. */
    fun zoom(type: Int) {
        // Kept within 1 to 64; scrollTo(offset) then re-clamps offset for the new window.
        zoomLevel = if (type == 1) minOf(zoomLevel * 2, 64f) else maxOf(zoomLevel / 2, 1f)
        scrollTo(offset)
    }

    private fun visibleMs(): Int = (total / zoomLevel).toInt()
    /**
     * Before layout the width is 0, so 1 ms per pixel avoids dividing by zero.
     */
    private fun msPerPx(): Float = if (width > 0) visibleMs() / width.toFloat() else 1f
    private fun x(time: Int): Float = (time - offset) / msPerPx()
    private fun time(x: Float): Int = (offset + x * msPerPx()).toInt().coerceIn(0, total)

    override fun onDraw(canvas: Canvas) {
        if (total <= 0 || peaks.isEmpty()) return
        val mid = height / 2f
        for (px in 0 until width) {
            // With 1000 peaks over total 60000, a column at 30000 ms reads peak 500; the Long
            // product avoids Int overflow.
            val i = (time(px.toFloat()).toLong() * peaks.size / total).toInt().coerceIn(0, peaks.size - 1)
            val h = peaks[i] * mid
            canvas.drawLine(px.toFloat(), mid - h, px.toFloat(), mid + h, wavePaint)
        }
        // The part that is left out is shaded: outside the selection when trimming, inside otherwise.
        if (trim) {
            canvas.drawRect(0f, 0f, x(start), height.toFloat(), shadePaint)
            canvas.drawRect(x(end), 0f, width.toFloat(), height.toFloat(), shadePaint)
        } else {
            canvas.drawRect(x(start), 0f, x(end), height.toFloat(), shadePaint)
        }
        canvas.drawLine(x(start), 0f, x(start), height.toFloat(), markerPaint)
        canvas.drawLine(x(end), 0f, x(end), height.toFloat(), markerPaint)
        canvas.drawLine(x(current), 0f, x(current), height.toFloat(), headPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val t = time(event.x)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val slop = 24 * resources.displayMetrics.density
                dragging = when {
                    // Start is tested first, so when both markers lie within slop a touch grabs
                    // start.
                    abs(event.x - x(start)) < slop -> 1
                    abs(event.x - x(end)) < slop -> 2
                    else -> 0
                }
                if (dragging != 0) listener?.onDragStart(dragging)
            }
            MotionEvent.ACTION_MOVE -> if (dragging != 0) {
                // Keeps start at or before end while dragging; the listener gets the touch time t,
                // not the clamped marker.
                if (dragging == 1) start = t.coerceAtMost(end) else end = t.coerceAtLeast(start)
                listener?.onDragMove(t)
                invalidate()
            }
            // A release without a drag seeks, so a tap away from the markers moves the playhead.
            MotionEvent.ACTION_UP -> if (dragging != 0) listener?.onDragEnd(dragging) else seekTo(t)
        }
        // Consuming every event, DOWN included, keeps MOVE and UP events coming.
        return true
    }
}
