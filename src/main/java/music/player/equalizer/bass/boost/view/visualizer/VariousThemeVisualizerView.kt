/*
 * Hosts three visualizer renderers in one view and shows one of them at a time, chosen by
 * activeRenderer. Each renderer is initialized with this view as its RenderHost, so its animator
 * can read the view height and request redraws. Size changes resize every renderer and rebuild a
 * vertical gradient that is drawn under the active one. FFT and waveform data reach the active
 * renderer only while the view is visible, and detaching releases each renderer's animator.
 */
package music.player.equalizer.bass.boost.view.visualizer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import base.BaseVisualizerView
import kotlin.random.Random

class VariousThemeVisualizerView(context: Context?, attrs: AttributeSet) :
    BaseVisualizerView(context, attrs), VisualizerRenderer.RenderHost {
    private val paint: Paint
    private var renderers: MutableList<VisualizerRenderer> = ArrayList()

    //可视化展示的对象
    private var activeRenderer = 2

    private lateinit var gradientColors: IntArray
    private var selectedPosition = -1
    private val random: Random = Random(System.nanoTime())

    /**
     * The order fixes the indices used by activeRenderer: 0 CircleVisualizer, 1 BarVisualizer, 2
     * RoundBarVisualizer.
     */
    private fun addRenderers() {
        renderers.add(CircleVisualizer())//圆点
        renderers.add(BarVisualizer())
        renderers.add(RoundBarVisualizer())
    }

    private fun initialize(context: Context?) {
        addRenderers()
        for (renderer in renderers) renderer.init(context, this)
        gradientColors = intArrayOf(Color.TRANSPARENT, Color.parseColor("#2F000000"))
    }


    override fun invalidateView() {
        invalidate()
    }

    override fun getViewHeight(): Int {
        return height
    }

    fun setSelectedPosition(position: Int) {
        if (selectedPosition != position) {
            // A new position picks a random renderer, which may be the one already shown;
            // repeating the same position keeps the current one.
            activeRenderer = random.nextInt(0, renderers.size)
        }
        selectedPosition = position
    }


    fun updateSize(width: Int, height: Int) {
        // Before layout both sizes are 0, so nothing happens here; onSizeChanged later calls this
        // again with real values.
        if (width > 0 && height > 0) {
            for (renderer in renderers) {
                renderer.resize(width, height)
            }
            // The gradient runs top to bottom from transparent to translucent black, giving a
            // darkening backdrop.
            val gradient = LinearGradient(
                0f,
                0f,
                0f,
                height.toFloat(),
                gradientColors,
                null,
                Shader.TileMode.CLAMP
            )
            paint.shader = gradient
        }
    }

    fun pushFft(fft: ByteArray?) {
        if (visibility == VISIBLE) {
            for (renderer in renderers) renderers[activeRenderer].updateFft(fft)
            // postInvalidate, unlike invalidate, may be called from any thread.
            postInvalidate()
        }
    }


    fun pushWaveform(waveform: ByteArray?) {
        if (visibility == VISIBLE) {
            for (renderer in renderers) renderers[activeRenderer].updateWaveform(waveform)
            postInvalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The gradient fill is painted first so the renderer draws on top of it.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        for (renderer in renderers) {
            renderers[activeRenderer].draw(canvas, height)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateSize(width, height)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        updateSize(width, height)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        for (renderer in renderers) renderer.release()
    }


    init {
        paint = Paint()
        initialize(context)
    }
}
