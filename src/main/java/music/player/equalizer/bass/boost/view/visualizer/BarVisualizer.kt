/*
 * Draws a row of outlined bars whose heights follow FFT magnitudes, plus small square peak markers
 * that climb from the bottom of the view and fade out near the top. Calls must come in order. init
 * sets paints and pixel sizes, and resize derives the bar count, level scale and arrays from the
 * view size and starts an endless animator. After that, updateFft and draw share barLevels, while
 * onAnimationUpdate and draw share peakY and peakIndices. Each peak index picks the bar a marker
 * belongs to, and the marker shows only while it sits above that bar's top.
 */
package music.player.equalizer.bass.boost.view.visualizer

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import android.view.animation.LinearInterpolator
import kotlin.random.Random

// 底部频谱条动画（描边矩形）
class BarVisualizer : VisualizerRenderer(), ValueAnimator.AnimatorUpdateListener {
    private var random = Random(System.nanoTime())
    private var barPaint: Paint

    //画笔
    private var peakPaint: Paint

    //峰值画笔
    private var host: VisualizerRenderer.RenderHost? = null
    private var drawEnabled = true
    private var barWidth = 0
    private var barSpacing = 0
    private var barGap = 0
    private var topOffset = 0
    private var baseHeight = 0f
    private var maxHeight = 0f
    private var sensitivity = 0
    private var barLevels: ByteArray
    private var barCount = 10

    //展示线的条数
    private var startX = 0f
    private var barHeightLimit = 15
    private var peakY: FloatArray
    private var peakIndices: IntArray
    private var peaksVisible: Boolean = true
    private fun dpToPx(context: Context?, dp: Float): Int {
        return if (context != null) {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.resources.displayMetrics
            ).toInt()
        } else 0
    }

    override fun init(context: Context?, renderHost: VisualizerRenderer.RenderHost?) {
        host = renderHost
        barPaint.color = Color.parseColor("#8FFFFFFF")
        barPaint.isAntiAlias = true
        barPaint.style = Paint.Style.STROKE
        barPaint.strokeWidth = dpToPx(context, 1.2f).toFloat()
        peakPaint.color = Color.parseColor("#FFFFFF")
        peakPaint.isAntiAlias = true
        peakPaint.style = Paint.Style.STROKE
        peakPaint.strokeWidth = dpToPx(context, 1f).toFloat()
        barWidth = dpToPx(context, 6f)
        // barSpacing is the vertical height of one level unit, not a horizontal gap; barGap
        // carries the horizontal spacing and is 0 here.
        barSpacing = dpToPx(context, 5f)
        barGap = 0
        topOffset = 0
        baseHeight = dpToPx(context, 100f).toFloat()
        maxHeight = baseHeight
    }

    override fun draw(canvas: Canvas?, height: Int) {
        if (!drawEnabled) {
            return
        }
        if (canvas != null) {
            for (i in 0 until barCount) {
                val amplitude = barLevels[i].toInt()
                // Each level unit adds barSpacing pixels, and the top is clamped to barSpacing/2
                // so a full bar keeps a small margin; with height 300, barSpacing 13 and level 10
                // the top is 170.
                var top = Math.max(
                    (height - amplitude * barSpacing).toFloat(),
                    barSpacing / 2.0f
                )
                var left = barWidth * i.toFloat() + barGap.toFloat() * (i + 1) + startX
                val right = left + barWidth
                val bottom = height.toFloat()
                val rect = RectF(left, top, right, bottom)
                canvas.drawRect(rect, barPaint)
                for (j in peakIndices.indices) {
                    // A marker is drawn only when it is at or above the bar's top, so it vanishes
                    // while it overlaps the bar.
                    if (peakIndices[j] == i && peakY[j] <= top) {
                        left = barWidth * i.toFloat() + barGap.toFloat() * (i + 1) + startX
                        top = peakY[j]
                        val width = barWidth + left - left
                        // This moves the top up by barWidth, making the marker a barWidth square
                        // that rests on peakY.
                        top -= width
                        val rect2 = RectF(left, top, barWidth + left, peakY[j])
                        // Alpha falls with height: a marker at half the view height gets 127, and
                        // one near the top gets nearly 0.
                        peakPaint.alpha = (255 * (peakY[j] / height.toFloat())).toInt()
                        canvas.drawRect(rect2, peakPaint)
                    }
                }
            }
        }
    }

    override fun updateFft(bs: ByteArray?) {
        try {
            if (bs != null) {
                for (i in 0 until barCount) {
                    val magnitude = Math.abs(bs[i].toInt())
                    // Levels jump up at once but fall by only 1 per update, which gives a slow
                    // decay; with sensitivity 6, a byte of -60 gives level 10, while a previous
                    // level of 14 would only drop to 13.
                    val level = (magnitude / sensitivity).toByte()
                    if (level > barLevels[i]) {
                        barLevels[i] = level
                    } else {
                        if (barLevels[i] > 0) {
                            barLevels[i] = (barLevels[i] - 1).toByte()
                        }
                    }
                }
            }
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    override fun updateWaveform(bs: ByteArray?) {}
    override fun release() {
        animator?.cancel()
    }

    override fun resize(width: Int, height: Int) {
        // With width 1080, barWidth 18 and barGap 0 this gives 60 bars and startX 0; any leftover
        // width is split evenly to center the row.
        barCount = (width - barGap) / (barWidth + barGap)
        barHeightLimit = height / (barSpacing + topOffset)
        startX = (width - (barWidth + barGap) * barCount - barGap) / 2.0f
        barLevels = ByteArray(barCount)
        // One peak marker per four bars.
        peakY = FloatArray(barCount / 4)
        peakIndices = IntArray(peakY.size)
        if (animator != null) {
            animator!!.cancel()
            animator!!.removeAllListeners()
        }
        // The value runs linearly from 0 to the view height every 2 seconds and restarts, so
        // markers climb one view height per cycle.
        animator = ValueAnimator.ofFloat(0f, height.toFloat()).apply {
            duration = 2000
            interpolator = LinearInterpolator()
            addUpdateListener(this@BarVisualizer)
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            start()
        }

        for (i in peakY.indices) {
            peakY[i] = random.nextDouble(0.0, height.toDouble()).toFloat()
            peakIndices[i] = random.nextInt(0, barCount)
        }
        updateScale()
    }

    /**
     * 128 matches the largest byte magnitude, so levels stay near 0..barHeightLimit; with
     * barHeightLimit 20 the divisor is 6.
     */
    fun updateScale() {
        // A view taller than 128 levels still divides by 1.
        sensitivity = (128 / barHeightLimit).coerceAtLeast(1)
    }

    private var animator: ValueAnimator? = null
    private var animatedValue = 0f
    private var previousValue = 0f
    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (host != null) {
            animatedValue = animation.animatedValue as Float
            // At each restart the value drops back to 0; that frame moves nothing and only resets
            // previousValue.
            if (animatedValue > previousValue) {
                val increment = animatedValue - previousValue
                for (i in peakY.indices) {
                    peakY[i] -= increment
                    if (peakY[i] <= 0) {
                        // A marker that reaches the top returns to the bottom on a new random bar.
                        peakY[i] = host!!.getViewHeight().toFloat()
                        peakIndices[i] = random.nextInt(0, barCount)
                    }
                }
                host!!.invalidateView()
            }
            previousValue = animatedValue
        }
    }

    init {
        // Small initial arrays keep draw and updateFft indexable until resize replaces them.
        barLevels = ByteArray(barCount)
        peakY = FloatArray(2)
        peakIndices = IntArray(2)
        barPaint = Paint()
        peakPaint = Paint()
    }
}
