/*
 * Animates the light by rotating a sweep gradient round the view's centre: a linear, endlessly
 * repeating animator turns angle from 0 to 360 degrees every LAP_MS, and each frame redraws the
 * rounded border with the gradient's local matrix set to that angle. The shader is built lazily in
 * onDraw and dropped whenever the colour or size changes, so it is rebuilt for the new centre and
 * colour. stop() cancels the animator and hides the view, and detaching from the window also
 * cancels it.
 */
package com.fenvaro.marquee.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import res.R

/**
 * An edge light: a band of colour that runs round the border of the view. The view is laid over
 * the whole screen and draws only its border; it takes no touches. Hidden until start.
 */
class MarqueeView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimension(R.dimen.marquee_stroke)
    }
    private val corner = resources.getDimension(R.dimen.marquee_corner)
    private val rect = RectF()
    private val rotation = Matrix()
    private var shader: SweepGradient? = null
    private var angle = 0f
    private val animator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = LAP_MS
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            angle = it.animatedValue as Float
            invalidate()
        }
    }

    /** The colour of the light; the settings screen saves the chosen one under KEY_COLOR. */
    var color: Int = ContextCompat.getColor(context, R.color.marquee_blue)
        set(value) {
            field = value
            shader = null
            invalidate()
        }

    val isRunning: Boolean
        get() = animator.isStarted

    fun start() {
        visibility = VISIBLE
        // Guarded so that a repeated start does not restart the lap from 0.
        if (!animator.isStarted) animator.start()
    }

    fun stop() {
        animator.cancel()
        visibility = GONE
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val inset = paint.strokeWidth / 2
        // Insets by half the stroke so the whole stroke falls inside the view: a 4 px stroke gives
        // a 2 px inset.
        rect.set(inset, inset, w - inset, h - inset)
        shader = null
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // The band is a sweep gradient, clear on both sides of the colour, turned by the animator.
        val sweep = shader ?: SweepGradient(rect.centerX(), rect.centerY(),
            intArrayOf(Color.TRANSPARENT, color, Color.TRANSPARENT), floatArrayOf(0f, 0.5f, 1f)).also {
            shader = it
            // Set on the paint once when built; later frames only change its matrix.
            paint.shader = it
        }
        rotation.setRotate(angle, rect.centerX(), rect.centerY())
        sweep.setLocalMatrix(rotation)
        canvas.drawRoundRect(rect, corner, corner, paint)
    }

    companion object {
        const val KEY_COLOR = "key_marquee_color"
        private const val LAP_MS = 4000L
    }
}
