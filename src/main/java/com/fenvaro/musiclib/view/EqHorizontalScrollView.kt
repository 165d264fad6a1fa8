/*
 * A horizontal scroller that shares touch gestures with its parent. Its intercept rule takes a
 * move from its children only when one event step is far more horizontal than vertical. Its touch
 * handling blocks the parent from intercepting while it can still scroll in the swipe direction,
 * and releases the parent at either end. Its measure pass fits the first child to the padded size
 * using the incoming spec modes.
 */
package com.fenvaro.musiclib.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import kotlin.math.abs

class EqHorizontalScrollView(
    context: Context?,
    attrs: AttributeSet?
) : HorizontalScrollView(context, attrs) {
    /**
     * lastX and lastY hold the previous event's position and are updated on every event, so the
     * intercept deltas are measured per event, not from the down position.
     */
    private var lastY: Int = 0
    private var lastX: Int = 0
    /**
     * The down position of the current gesture, compared with each move to tell the swipe
     * direction.
     */
    private var downX: Float = 0F

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var intercept = false
        val x = ev.x.toInt()
        val y = ev.y.toInt()
        var deltaX: Int
        var deltaY: Int
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> intercept = false
            MotionEvent.ACTION_MOVE -> {
                deltaX = x - lastX
                deltaY = y - lastY
                // Example: a step of 150 px across and 30 px down gives 120, which is over 100, so
                // the move is taken from the children. super.onInterceptTouchEvent is never
                // called, so this rule alone decides.
                intercept = abs(deltaX) - abs(deltaY) > 100
            }

            MotionEvent.ACTION_UP -> intercept = false
        }
        lastX = x
        lastY = y
        return intercept
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // At least one child must exist, since getChildAt(0) returns null otherwise. A gone first
        // child keeps the size the super pass gave it.
        val v = this.getChildAt(0)
        if (v.visibility == View.GONE) return
        val availableWidth = widthSize - this.paddingStart - this.paddingEnd
        val availableHeight = heightSize - this.paddingTop - this.paddingBottom
        // Example: 1080 px offered with 16 px padding on each side measures the child at 1048 px
        // in the same mode. A side whose padding exceeds its size keeps the original spec.
        if (availableWidth >= 0 && availableHeight >= 0) {
            v.measure(
                MeasureSpec.makeMeasureSpec(availableWidth, widthMode),
                MeasureSpec.makeMeasureSpec(availableHeight, heightMode)
            )
        } else if (availableWidth >= 0) {
            v.measure(MeasureSpec.makeMeasureSpec(availableWidth, widthMode), heightMeasureSpec)
        } else if (availableHeight >= 0) {
            v.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(availableHeight, heightMode))
        } else {
            v.measure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        var result: Boolean
        when (ev.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                // Claims the gesture at touch-down so the parent can't take it before the first
                // move.
                this.getParent().requestDisallowInterceptTouchEvent(true)
                result = super.onTouchEvent(ev)
            }

            MotionEvent.ACTION_MOVE -> {
                val mx = ev.x
                // canScrollHorizontally(1) is false at the right end. There a leftward swipe, for
                // example down at 500 and now at 420, can't scroll any further, so the parent is
                // allowed to intercept.
                if (!this.canScrollHorizontally(1) &&
                    mx - downX < 0
                ) {
                    this.getParent()?.requestDisallowInterceptTouchEvent(false)
                    result = super.onTouchEvent(ev)
                } else if (!this.canScrollHorizontally(-1) && mx - downX > 0) {
                    if (this.getParent() != null) {
                        this.getParent().requestDisallowInterceptTouchEvent(
                            false
                        )
                    }
                    result = super.onTouchEvent(ev)
                } else {
                    // While scrolling is still possible in the swipe direction, the parent stays
                    // blocked.
                    if (this.getParent() != null) {
                        this.getParent().requestDisallowInterceptTouchEvent(
                            true
                        )
                    }
                    result = super.onTouchEvent(ev)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Up and cancel release the parent. Every branch still passes the event on to
                // HorizontalScrollView.
                if (this.getParent() != null) {
                    this.getParent().requestDisallowInterceptTouchEvent(false)
                }
                result = super.onTouchEvent(ev)
            }

            else -> result = super.onTouchEvent(ev)
        }
        return result
    }
}
