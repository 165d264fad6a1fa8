/*
 * Measures an EqHorizontalLinearLayoutCompat with columnCount 8 and four children, one of them
 * GONE, at an exact width of 1000 px. Each visible child gets 1000 / 8 × 2 = 250 px. The row's
 * measured width is the sum over the three visible children, 750 px, so a GONE child takes no
 * share of the width.
 */
package com.fenvaro.musiclib.view

import android.view.View
import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The equalizer row gives each visible child twice the width over its span. */
@RunWith(RobolectricTestRunner::class)
class EqHorizontalLinearLayoutCompatTest {
    @Test
    fun visibleChildrenShareTheWidthByColumnCount() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(res.R.attr.columnCount, "8").build()
        val row = EqHorizontalLinearLayoutCompat(RuntimeEnvironment.getApplication(), attrs)
        repeat(4) { row.addView(View(row.context)) }
        row.getChildAt(3).visibility = View.GONE
        row.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY))
        assertEquals(750, row.measuredWidth)
        assertEquals(250, row.getChildAt(0).measuredWidth)
    }
}
