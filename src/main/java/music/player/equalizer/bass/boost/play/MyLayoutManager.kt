/*
 * Turns a vertical LinearLayoutManager into a one-page-at-a-time pager. A PagerSnapHelper attached
 * with the RecyclerView settles each fling on a single child, and scrollVerticallyBy records the
 * sign of the last scroll delta. The listener hears which page left the window, and which page
 * became selected once scrolling goes idle. currentPosition holds the last reported page, so
 * callers that move the list themselves should sync it through setCurrentPosition.
 */
package music.player.equalizer.bass.boost.play

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import pager.OnViewPagerListener

class MyLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout), RecyclerView.OnChildAttachStateChangeListener {
    private var currentPosition: Int = 0
    private var lastDy = 0
    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    private var scrollEnabled = true
    fun setScrollEnabled(flag: Boolean) {
        scrollEnabled = flag
    }

    private var snapHelper: PagerSnapHelper? = PagerSnapHelper()

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // Only the sign is used later: dy >= 0 counts as moving forward and dy < 0 as moving back,
        // so 40 gives true and -40 gives false.
        lastDy = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    override fun canScrollVertically(): Boolean {
        return scrollEnabled
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        // Registering here is what delivers the child detach callbacks below to this manager.
        view.addOnChildAttachStateChangeListener(this)
        snapHelper?.attachToRecyclerView(view)
        super.onAttachedToWindow(view)
    }

    override fun onChildViewAttachedToWindow(view: View) {}
    override fun onChildViewDetachedFromWindow(view: View) {
        // The flag reports the direction of the latest scroll, taken from lastDy, along with the
        // adapter position of the view that just left.
        if (lastDy >= 0) {
            if (pageListener != null) {
                pageListener!!.onChildPageChanged(true, getPosition(view))
            }
        } else {
            if (pageListener != null) {
                pageListener!!.onChildPageChanged(false, getPosition(view))
            }
        }
    }

    override fun onScrollStateChanged(state: Int) {
        // 0: scrolling has stopped, report the page the snap helper settled on
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            val view = snapHelper?.findSnapView(this)
            if (view != null) {
                val position = getPosition(view)
                // Only a change of page is reported, so settling back on the same page stays
                // silent.
                if (position != currentPosition) {
                    currentPosition = position
                    // The second argument tells whether the selected page is the last item, and
                    // the third repeats the scroll direction.
                    if (pageListener != null) pageListener!!.onPageSelected(
                        currentPosition,
                        currentPosition == itemCount - 1,
                        lastDy >= 0
                    )
                }
            }
        }
        super.onScrollStateChanged(state)
    }

    private var pageListener: OnViewPagerListener? = null
    fun setPageListener(pageListener: OnViewPagerListener?) {
        this.pageListener = pageListener
    }
}
