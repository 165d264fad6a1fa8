package music.player.equalizer.bass.boost.play

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.u_2
import pager.OnViewPagerListener

/**
 * Reports page changes to pageListener. Direction comes from the sign of the last dy, and a dy of
 * zero counts as forward (true).
 */
class MyLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout), RecyclerView.r_2 {
    private var currentPosition: Int = 0
    private var lastDy = 0
    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    private var scrollEnabled = true
    fun setScrollEnabled(flag: Boolean) {
        scrollEnabled = flag
    }

    private var snapHelper: u_2? = u_2()

    /**
     * Only records dy so the attach/detach callbacks and the idle report can tell the direction.
     * Scrolling itself is left to the superclass.
     */
    override fun G1(dy: Int, recycler: RecyclerView.w_2, state: RecyclerView.B_2): Int {
        lastDy = dy
        return super.G1(dy, recycler, state)
    }

    override fun r(): Boolean {
        return scrollEnabled
    }

    override fun O0(view: RecyclerView) {
        // Registers itself on the view before snapHelper is attached to it, then defers to super.
        view.j(this)
        snapHelper?.b(view)
        super.O0(view)
    }

    override fun f(view: View) {}
    override fun d(view: View) {
        if (lastDy >= 0) {
            if (pageListener != null) {
                pageListener!!.onChildPageChanged(true, p0(view))
            }
        } else {
            if (pageListener != null) {
                pageListener!!.onChildPageChanged(false, p0(view))
            }
        }
    }

    override fun m1(state: Int) {
        // 0: scrolling has stopped, report the page the snap helper settled on
        if (state == 0) {
            val view = snapHelper?.f(this)
            if (view != null) {
                val position = p0(view)
                // Settling back on the same position reports nothing, so onPageSelected fires once
                // per real page change.
                if (position != currentPosition) {
                    currentPosition = position
                    if (pageListener != null) pageListener!!.onPageSelected(
                        currentPosition,
                        currentPosition == e0() - 1,
                        lastDy >= 0
                    )
                }
            }
        }
        super.m1(state)
    }

    private var pageListener: OnViewPagerListener? = null
    fun setPageListener(pageListener: OnViewPagerListener?) {
        this.pageListener = pageListener
    }
}
