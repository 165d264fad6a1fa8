/*
 * Watches touches passed to its children and claims the gesture once it is a rightward drag. From
 * then on, its own onTouchEvent reports the rightward distance on every move and on release.
 */
package com.fenvaro.musiclib.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.RelativeLayout
import kotlin.math.abs

/** A layout that takes over a sideways drag and reports how far it went, to swipe a screen away. */
class MyRelativeLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    interface DragCallback {
        fun onDrag(moved: Float)
        fun onRelease(moved: Float)
    }

    private var callback: DragCallback? = null
    private var downX = 0f
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun setOnCallBack(callback: DragCallback) { this.callback = callback }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            // Raw screen coordinates are used, so the distance stays right even if the callback
            // moves this layout.
            MotionEvent.ACTION_DOWN -> { downX = ev.rawX; downY = ev.rawY }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.rawX - downX
                // Only rightward drags past the slop and wider than they are tall are taken: 30 px
                // right and 10 px down with a slop of 24 passes, and a leftward drag never does.
                if (dx > touchSlop && dx > abs(ev.rawY - downY)) return true
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val moved = maxOf(0f, event.rawX - downX)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> callback?.onDrag(moved)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> callback?.onRelease(moved)
        }
        return true
    }
}
