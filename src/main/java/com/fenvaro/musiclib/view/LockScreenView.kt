/*
 * Runs a fading pulse on its own alpha between start and stop.
 */
package com.fenvaro.musiclib.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The lock screen's "slide to unlock" hint, pulsing while the screen shows. */
class LockScreenView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private val pulse = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.3f).apply {
        duration = 1200
        // REVERSE with INFINITE fades down and then back up, so one full pulse takes 2400 ms.
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
    }

    fun start() = pulse.start()

    fun stop() {
        pulse.cancel()
        // cancel leaves alpha wherever the pulse was, so it is set back to fully opaque.
        alpha = 1f
    }
}
