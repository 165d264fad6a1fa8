package com.fenvaro.musiclib.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Any other code checking isFocused here also sees true without real focus.
 */
class MarqueeTextView(
    context: Context,
    attrs: AttributeSet?
) : AppCompatTextView(context, attrs) {
    // Always report focus so the marquee keeps running.
    override fun isFocused(): Boolean {
        return true
    }
}
