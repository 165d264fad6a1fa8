/*
 * Draws each frequency band as a column of filled dots, one dot per level, with fading dots that
 * climb from the bottom like the peak markers in BarVisualizer. The same call order holds. init
 * fixes paints and dot sizes, and resize derives column count, level scale and arrays and starts
 * the peak animator. After that, updateFft, onAnimationUpdate and draw share levels, peakY and
 * peakIndices. Unlike the bar version, updateFft reads the FFT bins in reverse and then smooths
 * the levels across neighboring columns, wrapping around at the ends.
 */
package music.player.equalizer.bass.boost.view.visualizer

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.animation.LinearInterpolator
import kotlin.random.Random

// 圆形频谱条动画
class CircleVisualizer : VisualizerRenderer(), ValueAnimator.AnimatorUpdateListener {
    private var random: Random = Random(System.nanoTime())
    private var circlePaint: Paint

    //画笔
    private var peakPaint: Paint

    //峰值画笔
    private var host: VisualizerRenderer.RenderHost? = null
    private var drawEnabled = true
    private var barWidth = 0
    private var spacingY = 0
    private var spacingX = 0
    private var radius = 0
    private var sensitivity = 0
    private var levels: ByteArray
    private var barCount = 10

    //展示线的条数
    private var startOffset = 0f
    private var maxLevel = 15
    private var peakY: FloatArray
    private var peakIndices: IntArray
    private var visible: Boolean = true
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
        circlePaint.color = Color.parseColor("#D9D9D9")
        circlePaint.isAntiAlias = true
        circlePaint.style = Paint.Style.FILL
        peakPaint.color = Color.parseColor("#FFFFFF")
        peakPaint.isAntiAlias = true
        peakPaint.style = Paint.Style.FILL
        barWidth = dpToPx(context, 3.8f)
        spacingX = dpToPx(context, 3.8f)
        // Dot width, horizontal spacing, vertical spacing and the per-level step all come from the
        // same 3.8dp value, so dots are evenly spaced in both directions.
        spacingY = spacingX
        radius = spacingX
    }

    override fun draw(canvas: Canvas?, height: Int) {
        if (!drawEnabled) {
            return
        }
        if (canvas != null) {
            for (i in 0 until barCount) {
                val level = levels[i].toInt()
                for (j in 0 until level) {
                    // 计算小球的坐标和半径
                    var left = barWidth * i.toFloat() + spacingX.toFloat() * (i + 1) + startOffset
                    // Dot j sits j*(spacingY + radius) above the bottom; with height 300 and 10 px
                    // for each size, dot 2 has top 260, bottom 250 and center 255. The drawn
                    // radius is half of barWidth, while the radius field only sets the vertical
                    // step.
                    var top = (height - (spacingY * j.toFloat() + radius * j.toFloat()))
                    val right = left + barWidth
                    val bottom = top - spacingY
                    // 计算小球的中心坐标和半径
                    val centerX = left + (right - left) / 2
                    val centerY = bottom + (top - bottom) / 2
                    // 绘制小球
                    canvas.drawCircle(
                        centerX,
                        centerY,
                        (right - left)/ 2,
                        circlePaint
                    )
                }
                // This is the pixel height of the dot column; a peak dot shows only while it is at
                // or above that height.
                val peakYHeight = levels[i] * (spacingY + radius)
                for (j in peakIndices.indices) {
                    if (peakIndices[j] == i && peakY[j] <= (height - peakYHeight)) {
                        val left = barWidth * i.toFloat() + spacingX.toFloat() * (i + 1) + startOffset
                        val right = left + barWidth
                        // The peak dot's box is a barWidth square with its bottom at peakY.
                        val top = peakY[j] - (right - left)
                        val bottom = peakY[j]

                        // 计算小球的中心坐标和半径
                        val centerX = left + (right - left) / 2
                        val centerY = top + (bottom - top) / 2
                        // 绘制小球
                        peakPaint.alpha = (255 * (peakY[j] / height.toFloat())).toInt()
                        canvas.drawCircle(
                            centerX,
                            centerY,
                            (right - left) / 2,
                            peakPaint
                        )
                    }
                }
            }
        }
    }

    override fun updateFft(bs: ByteArray?) {
        try {
            if (bs != null) {
                for (i in 0 until barCount) {
                    // Column i reads bin barCount - i, so the columns run from the highest bin
                    // read down to bin 1.
                    val magnitude = Math.abs(bs[barCount - i].toInt())
                    // As in the bar version, a level rises at once and then falls by 1 per update.
                    val level = (magnitude / sensitivity).toByte()
                    if (level > levels[i]) {
                        levels[i] = level
                    } else {
                        if (levels[i] > 0) {
                            levels[i] = (levels[i] - 1).toByte()
                        }
                    }
                }
                // With fewer than three columns the neighbor indices would overlap or run past the
                // end, so smoothing is skipped.
                if (levels.size >= 3){
                    //对频谱核数据进行平滑处理
                    val smoothedLevels = ByteArray(levels.size)
                    // The copy keeps the unsmoothed values, so each average uses original
                    // neighbors rather than ones already smoothed.
                    System.arraycopy(levels,0,smoothedLevels,0,levels.size)
                    // Each level becomes the mean of itself and its two neighbors, with the first
                    // and last columns treated as neighbors; levels [0,3,9,0] become [1,4,4,3].
                    for (j in levels.indices){
                        if (j == 0){
                            levels[j] = ((smoothedLevels[smoothedLevels.size - 1] + smoothedLevels[j] + smoothedLevels[j + 1])/3f).toInt().toByte()
                        }else if (j == levels.size - 1){
                            levels[j] = ((smoothedLevels[j - 1] + smoothedLevels[j] + smoothedLevels[0])/3f).toInt().toByte()
                        }else{
                            levels[j] = ((smoothedLevels[j - 1] + smoothedLevels[j] + smoothedLevels[j + 1])/3f).toInt().toByte()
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
        // With width 1080 and 10 px for barWidth and spacingX, (1080-10)/20 gives 53 columns, and
        // startOffset = (1080 - 1060 - 10)/2 = 5 centers them.
        barCount = (width - spacingX) / (barWidth + spacingX)
        // maxLevel is how many dots fit in the height, for example 300/20 = 15, which updateScale
        // turns into a divisor of 8.
        maxLevel = height / (spacingY + radius)
        startOffset = (width - (barWidth + spacingX) * barCount - spacingX) / 2.0f
        levels = ByteArray(barCount)
        // One peak dot per five columns.
        peakY = FloatArray(barCount / 5)//峰值
        peakIndices = IntArray(peakY.size)
        if (animator != null) {
            animator!!.cancel()
            animator!!.removeAllListeners()
        }
        // This is the same endless 2-second climb from 0 to the view height as in the bar version,
        // and the old animator is cancelled first.
        animator = ValueAnimator.ofFloat(0f, height.toFloat()).apply {
            duration = 2000
            interpolator = LinearInterpolator()
            addUpdateListener(this@CircleVisualizer)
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

    fun updateScale() {
        // A view taller than 128 levels still divides by 1.
        sensitivity = (128 / maxLevel).coerceAtLeast(1)
    }

    private var animator: ValueAnimator? = null
    private var animatedValue = 0f
    private var previousValue = 0f
    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (host != null) {
            animatedValue = animation.animatedValue as Float
            // When the animator restarts, the value falls back to 0, so that frame moves nothing.
            if (animatedValue > previousValue) {
                val increment = animatedValue - previousValue

                for (i in peakY.indices) {
                    peakY[i] -= increment
                    if (peakY[i] <= 0) {
                        // A dot that reaches the top goes back to the bottom on a new random
                        // column.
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
        // Small initial arrays let draw and updateFft run before the first resize.
        levels = ByteArray(barCount)
        peakY = FloatArray(2)
        peakIndices = IntArray(2)
        circlePaint = Paint()
        peakPaint = Paint()
    }
}
