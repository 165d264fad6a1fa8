/*
 * Draws a row of rounded bars from FFT bytes. Each bar has a second peak bar behind it, and
 * circles (drops) rise through random columns. resize must run after init: it derives the bar
 * count, level divisor and scale from the view size and dotSize, and starts a looping
 * ValueAnimator whose updates move the drops and ask the RenderHost to invalidate. updateFft
 * writes barHeights and peakLevels, and draw reads them together with the drop arrays on each
 * invalidation.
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

// 可视化渲染器
class RoundBarVisualizer : VisualizerRenderer(),
    ValueAnimator.AnimatorUpdateListener {
    private var animator: ValueAnimator? = null

    private val barPaint: Paint = Paint()
    private val peakPaint: Paint = Paint()
    private var barWidth = 0
    private var barGap = 0
    private var paddingTop = 0
    private var startOffset = 0f
    private var dotSize = 0
    /**
     * resize overwrites barCount and levelDivisor and reallocates the arrays sized from barCount,
     * so these initial values last only until the first resize.
     */
    private var barCount = 10
    private var amplitudeScale = 0
    private var levelDivisor = 15
    /**
     * Holds the levels per column, written by updateFft and read by draw; both arrays have length
     * barCount.
     */
    private var barHeights = ByteArray(barCount)
    private var peakLevels = ByteArray(barCount)
    private var enabled = true
    private var cornerRadiusDefault = 0f
    private var cornerRadius = 0f
    /**
     * Null until init; onAnimationUpdate does nothing while it is null.
     */
    private var callback: RenderHost? = null
    private var drawEnabled = true
    private var dropPositions = FloatArray(2)
    /**
     * dropColumns[j] is the column of the drop whose y is dropPositions[j]; resize keeps both
     * arrays the same length.
     */
    private var dropColumns = IntArray(2)
    private var random: Random = Random(System.nanoTime())
    /**
     * lastAnimValue keeps the previous animator value, so each frame moves the drops by the
     * difference, not by the absolute value.
     */
    private var lastAnimValue = 0f
    private var currentAnimValue = 0f
    private fun dpToPx(context: Context?, dp: Float): Int {
        // The pixel size is cut toward zero by toInt, so 4 dp at density 2.625 gives 10 px;
        // without a context every size is 0.
        return if (context != null) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.getResources().getDisplayMetrics()
        ).toInt() else 0
    }

    // 初始化
    override fun init(context: Context?, callback: RenderHost?) {
        this.callback = callback
        barPaint.color = Color.parseColor("#AFFFFFFF")
        barPaint.setAntiAlias(true)
        barPaint.setStyle(Paint.Style.FILL)
        peakPaint.color = Color.parseColor("#2FFFFFFF")
        peakPaint.setAntiAlias(true)
        peakPaint.setStyle(Paint.Style.FILL)

        // A 4 dp bar and a 4 dp gap give each column an 8 dp pitch, which resize divides the width
        // by.
        barWidth = dpToPx(context, 4F)
        dotSize = dpToPx(context, 6F)
        barGap = dpToPx(context, 4F)
        paddingTop = 0
        cornerRadiusDefault = dpToPx(context, 100F).toFloat()
        cornerRadius = cornerRadiusDefault
    }

    // 绘制
    override fun draw(canvas: Canvas?, canvasHeight: Int) {
        if (!drawEnabled) return
        if (canvas == null) return
        for (i in 0 until barCount) {
            // Each level is a quarter dot tall, and the top is lowered by half a dot. For example,
            // dotSize 18 and level 8 put the top 36 - 9 = 27 px above the bottom.
            val barY: Float = canvasHeight - barHeights[i] * dotSize / 4f + dotSize / 2f
            // Columns start after startOffset: bar i's left edge lies i bar widths plus i + 1 gaps
            // in. For example, i = 2 with a 12 px bar and gap and a startOffset of 6 gives 6 + 24
            // + 36 = 66 px.
            val left: Float = startOffset + (barWidth * i + barGap * (i + 1)).toFloat()
            val right = left + barWidth
            // The bar top is clamped so it never comes closer than half a dot to the top edge.
            var top = Math.max(barY, dotSize / 2f)
            canvas.drawRoundRect(
                RectF(
                    left,
                    top,
                    right,
                    canvasHeight.toFloat()
                ),  /*corner radius:*/cornerRadius,  /*corner radius:*/cornerRadius,
                barPaint
            )
            // Uses the same quarter-dot levels but lowers the top by a full dot instead of half,
            // with no clamp. For example, dotSize 18 and level 8 give a top 36 - 18 = 18 px above
            // the bottom.
            var peakY: Float =
                canvasHeight - peakLevels[i] * dotSize / 4f + dotSize
            top = peakY
            // A drop drawn in an earlier column left its own alpha on the shared paint.
            peakPaint.alpha = 0x2F
            canvas.drawRoundRect(
                RectF(
                    left,
                    top,
                    right,
                    canvasHeight.toFloat()
                ),  /*corner radius:*/cornerRadius,  /*corner radius:*/cornerRadius, peakPaint
            )
            for (j in dropPositions.indices) {
                // A drop shows only in its own column, and only while it is at or above the
                // current peak top. Its circle's bottom edge sits on dropPositions[j].
                if (dropColumns[j] == i && dropPositions[j] <= peakY) {
                    val size = right - left
                    val centerX: Float = left + size / 2f
                    // Each drop drawn in this column lowers the limit for the next one
                    peakY = dropPositions[j] - size
                    // Drops fade as they rise, from 255 at the bottom to about 127 at mid-height.
                    peakPaint.alpha = (255 * (dropPositions[j] / canvasHeight)).toInt()
                    canvas.drawCircle(
                        centerX, (dropPositions[j] - peakY) / 2f + peakY, size / 2f,
                        peakPaint
                    )
                }
            }
        }
    }

    override fun updateWaveform(bytes: ByteArray?) {
    }

    override fun release() {
        // Cancelling stops the updates, so the drops freeze and no more invalidations are
        // requested.
        animator?.cancel()
    }

    override fun resize(width: Int, height: Int) {
        // Each bar has one gap before it, plus one gap after the last bar. For example, width 1080
        // with bar and gap 12 gives (1080 - 12) / 24 = 44 bars and a startOffset of 6.
        barCount = (width - barGap) / (barWidth + barGap)
        // dotSize must be nonzero here, so setup needs a non-null context first or this integer
        // division throws.
        levelDivisor = height / (dotSize + paddingTop)
        // Centres the bars by splitting the width left over after all bars and gaps evenly between
        // both sides.
        startOffset = ((width - (barWidth + barGap) * barCount - barGap) / 2f)
        // All per-column arrays are reallocated, so every level resets to zero on each resize.
        barHeights = ByteArray(barCount)
        peakLevels = ByteArray(barCount)
        // There is one drop per four bars. With fewer than four bars there are none, so nextInt
        // below never gets an empty range.
        dropPositions = FloatArray(barCount / 4)
        dropColumns = IntArray(dropPositions.size)
        // Only one animator may drive onAnimationUpdate, so the old one is stopped and detached
        // first.
        animator?.cancel()
        animator?.removeAllListeners()
        // Drops rise one view height every 2000 ms.
        val newAnimator: ValueAnimator = ValueAnimator.ofFloat(0F, height.toFloat())
        animator = newAnimator
        newAnimator.duration = 2000
        newAnimator.interpolator = LinearInterpolator()
        newAnimator.addUpdateListener(this)
        // RESTART with INFINITE starts each cycle again from 0; onAnimationUpdate detects the wrap
        // by the value dropping.
        newAnimator.repeatMode = ValueAnimator.RESTART
        newAnimator.repeatCount = ValueAnimator.INFINITE
        newAnimator.start()
        // Drops start at random heights and in random columns, so they do not rise in step.
        for (i in dropPositions.indices) {
            dropPositions[i] = random.nextDouble(0.0, height.toDouble())
                .toFloat()
            dropColumns[i] = random.nextInt(0, barCount)
        }
        // Must follow the new levelDivisor. For example, a 300 px view with dotSize 18 gives
        // levelDivisor 16 and amplitudeScale 128 / 16 = 8.
        updateScale()
    }

    override fun updateFft(fftBytes: ByteArray?) {
        // A null buffer leaves the last levels in place.
        if (fftBytes == null) return
        try {
            for (i in 0 until barCount) {
                // Bar i reads fftBytes[barCount - i], and its peak reads fftBytes[size - barCount
                // - i]. The division by amplitudeScale is integer division, for example |-128| / 4
                // gives level 32. amplitudeScale stays zero until onSizeChanged runs, and that
                // ArithmeticException is not caught.
                var fftBarHeight: Float = Math.abs(
                    fftBytes[barCount - i].toInt()
                ) / amplitudeScale / /*range:*/1f
                barHeights[i] = fftBarHeight.toInt().toByte()
                fftBarHeight = Math.abs(
                    fftBytes[fftBytes.size - barCount - i].toInt()
                ) / amplitudeScale / /*range:*/1f
                val peak = fftBarHeight.toInt().toByte()
                // Peaks jump up at once and fall one level per update.
                if (peak > peakLevels[i]) {
                    peakLevels[i] = peak
                } else if (peakLevels[i] > 0) {
                    peakLevels[i]--
                }
            }
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    fun updateScale() {
        // A view taller than 128 levels still divides by 1.
        amplitudeScale = (128 / levelDivisor).coerceAtLeast(1)
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Until init supplies a host, frames are ignored and lastAnimValue is not updated.
        val host = callback ?: return
        currentAnimValue = animation.animatedValue as Float
        // RESTART sets the value back to 0, so that frame moves nothing and only resets
        // lastAnimValue.
        if (currentAnimValue > lastAnimValue) {
            // Every drop moves up by the same frameDelta, so all drops rise at one speed.
            val frameDelta = currentAnimValue - lastAnimValue
            for (i in dropPositions.indices) {
                val nextPosition = dropPositions[i] - frameDelta
                // A drop that reaches the top restarts at the bottom in a new random column.
                if (nextPosition <= 0) {
                    // The drop respawns at the host's current view height, not the height the
                    // animator was built with.
                    dropPositions[i] = host.getViewHeight().toFloat()
                    dropColumns[i] = random.nextInt(0, barCount)
                } else {
                    dropPositions[i] = nextPosition
                }
            }
            host.invalidateView()
        }
        lastAnimValue = currentAnimValue
    }
}
