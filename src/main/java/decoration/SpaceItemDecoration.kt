/*
 * Gives every item of a RecyclerView the same offset on all four sides, so neighbouring items end
 * up twice that distance apart.
 */
package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts the space of a dimension resource around every item of a list. */
class SpaceItemDecoration(context: Context, dimenRes: Int) : RecyclerView.ItemDecoration() {
    /**
     * Read once, in whole pixels.
     */
    private val space = context.resources.getDimensionPixelSize(dimenRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space, space, space, space)
    }
}
