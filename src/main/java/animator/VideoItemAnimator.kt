/*
 * New rows start at 80% size and scale up to full size over addDuration. The default add handling
 * still runs through super, so the scale plays alongside it.
 */
package animator

import android.animation.TimeInterpolator
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/** The video lists' item animator: new items scale in with the given interpolator. */
class VideoItemAnimator(private val interpolator: TimeInterpolator) : DefaultItemAnimator() {
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        holder.itemView.scaleX = 0.8f
        holder.itemView.scaleY = 0.8f
        holder.itemView.animate().scaleX(1f).scaleY(1f).setInterpolator(interpolator).setDuration(addDuration).start()
        // Returns what DefaultItemAnimator reports, so it still queues and finishes the add.
        return super.animateAdd(holder)
    }
}
