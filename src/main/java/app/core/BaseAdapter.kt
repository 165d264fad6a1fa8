/*
 * Adds a position mapping through AdSlots and image loading to RecyclerView adapters.
 * getRealPosition turns an adapter position into a data index. loadImage shows the resource
 * directly when it cannot load the URL, and otherwise lets Glide load it with that resource as
 * placeholder.
 */
package app.core

import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.music.AdSlots
import com.bumptech.glide.Glide

/** A list adapter whose rows may hold an ad row (AdSlots): positions map to data indices. */
abstract class BaseAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    /** The data index of an adapter position. */
    fun getRealPosition(position: Int): Int = AdSlots.toDataIndex(position)

    /** The view type of a list's last row; it is a data row like the others. */
    fun getFooterViewType(): Int = 1

    /** Shows the picture at [url], or the drawable [res] while it loads or when there is none. */
    fun loadImage(context: Context?, view: ImageView?, res: Int, url: String?, centerCrop: Boolean) {
        // A null view means nothing is done.
        view ?: return
        // Only ever sets CENTER_CROP; a false value leaves the view's current scale type.
        if (centerCrop) view.scaleType = ImageView.ScaleType.CENTER_CROP
        // A null url or context skips Glide and shows the resource alone.
        if (url == null || context == null) view.setImageResource(res)
        else Glide.with(context).load(url).placeholder(res).into(view)
    }
}
