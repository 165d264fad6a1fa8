package pager

/** Page changes of a pager laid out by MyLayoutManager. */
interface OnViewPagerListener {
    /** The pager settled on [position]; [isBottom] when it is the last page, [forward] when it moved on. */
    fun onPageSelected(position: Int, isBottom: Boolean, forward: Boolean)

    /** A page left the screen while the pager moved forward ([forward]) or back. */
    fun onChildPageChanged(forward: Boolean, position: Int)
}
