package music.player.equalizer.bass.boost.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.appbar.AppBarLayout

class MyAppBarLayout(context: Context, attrs: AttributeSet) : AppBarLayout(context, attrs) {
    interface OnVisibilityChangedListener {
        /**
         * Called when the visibility of the view has changed.
         * 当可见性改变时调用。
         * @param view The view which had its visibility changed.
         * 可见性发生改变的视图。
         * @param visibility The new visibility.
         * 新的可见性。
         */
        fun onVisibilityChanged(
            view: View?,
            visibility: Int
        )
    }

    private var mListener: OnVisibilityChangedListener? = null
    /**
     * super runs first. Then every change is forwarded to the single listener, including changes
     * of an ancestor passed in as changedView.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (mListener != null) {
            mListener?.onVisibilityChanged(changedView, visibility)
        }
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    fun setOnCallBack(callBack: OnVisibilityChangedListener) {
        mListener = callBack
    }
}
