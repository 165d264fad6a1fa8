/*
 * Lays out a run of equal-size children along its orientation. Each child's size comes from the
 * offered length and a span count, not from the child's own request. The span is 10 when exactly
 * five leading children are visible, and otherwise it is the columnCount attribute, read once at
 * inflation. The layout then measures itself at an exact total of children times slot size and
 * re-measures each counted child to its slot.
 */
package com.fenvaro.musiclib.view

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import player.EqStyleables

class EqHorizontalLinearLayoutCompat(
    context: Context,
    attrs: AttributeSet?
) : LinearLayoutCompat(
    context,
    attrs
) {
    /**
     * Read from the styleable columnCount attribute, and 10 when unset. A value of 0 makes the
     * slot division throw whenever the visible count isn't five.
     */
    private var columnCount: Int = 10
    /**
     * Holds the span chosen by the last measure pass.
     */
    private var spanCount: Int = 10

    init {
        val array: TypedArray =
            context.obtainStyledAttributes(attrs, EqStyleables.horizontalLayout)
        this.columnCount = array.getInt(EqStyleables.columnCount, 10)
        array.recycle()
    }

    // Each leading visible child gets twice the available length divided by the span count.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (this.orientation == LinearLayoutCompat.HORIZONTAL) {
            val childNum = 5
            var intWidthSize = MeasureSpec.getSize(widthMeasureSpec)
            var count = 0
            val size = this.childCount
            for (index in 0..<size) {
                val v = this.getChildAt(index)
                // Counting stops at the first gone child, so later children are neither counted
                // nor measured.
                if (v.visibility == View.GONE) {
                    break
                }
                ++count
            }
            // Example: 1000 px offered with five visible children gives span 10, slots of 1000 * 2
            // / 10 = 200 px and a 1000 px total. Seven children with columnCount 10 give 200 px
            // slots and a 1400 px total, wider than the offered size. Integer division rounds
            // down, so 1001 px also gives 200 px slots.
            val span = if (count == childNum) 10 else this.columnCount
            spanCount = span
            var preWidth = intWidthSize * 2 / span
            intWidthSize = count * preWidth
            // The parent measure runs at the exact total first. The loop after it re-measures the
            // counted children to exactly one slot each, replacing the sizes the parent pass gave
            // them.
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(
                    intWidthSize,
                    MeasureSpec.EXACTLY
                ), heightMeasureSpec
            )
            preWidth = MeasureSpec.makeMeasureSpec(preWidth, MeasureSpec.EXACTLY)
            var childIndex = 0
            val childTotal = this.childCount
            while (childIndex < childTotal) {
                val child = this.getChildAt(childIndex)
                if (child.visibility == View.GONE) {
                    break
                }
                // Height keeps the incoming spec unchanged.
                child.measure(preWidth, heightMeasureSpec)
                ++childIndex
            }
        } else {
            // Vertical orientation applies the same counting and slot sizing to height, and width
            // stays as offered.
            val childNum = 5
            val intHeightSize = MeasureSpec.getSize(heightMeasureSpec)
            var count = 0
            val size = this.childCount
            for (index in 0..<size) {
                val child = this.getChildAt(index)
                if (child.visibility == View.GONE) {
                    break
                }
                ++count
            }
            val span = if (count == childNum) 10 else this.columnCount
            spanCount = span
            val controllerSize = intHeightSize * 2/ span
            val heightSize = count * controllerSize
            super.onMeasure(
                widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    heightSize,
                    MeasureSpec.EXACTLY
                )
            )
            val exactlyRecSpec = MeasureSpec.makeMeasureSpec(
                controllerSize, MeasureSpec.EXACTLY
            )
            var childIndex = 0
            val childTotal = this.childCount
            while (childIndex < childTotal) {
                val child = this.getChildAt(childIndex)
                if (child.visibility == View.GONE) {
                    break
                }
                child.measure(widthMeasureSpec, exactlyRecSpec)
                ++childIndex
            }
        }
    }
}
