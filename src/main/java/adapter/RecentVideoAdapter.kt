/*
 * Shows videos through a ListAdapter. DiffUtil treats rows with the same id as the same item and
 * rebinds one when its title, lastWatchTime or isLastItem changes. A row shows the title and the
 * duration. A tap on a row goes to onMoreClick when the video is marked isLastItem and to
 * onItemClick otherwise. The menu icon passes its view, so the listener can anchor a popup to it.
 */
package adapter

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.entity.Video
import res.R

/**
 * The recently played videos (the home strip and the recent page): a tap plays, the item's menu
 * opens its actions, and the strip's last item also leads to the whole recent list.
 */
class RecentVideoAdapter(private val context: Context) : ListAdapter<Video, RecentVideoAdapter.Holder>(DIFF) {

    interface OnItemClickListener {
        /**
         * Has an empty default body, so listeners that never show a last item need not implement
         * it.
         */
        fun onMoreClick() {}
        fun onItemClick(video: Video, position: Int)
        fun onItemMenuClick(view: View, video: Video, position: Int)
    }

    private var listener: OnItemClickListener? = null
    private var selectable = true
    private var viewMode = 0

    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun getViewMode(): Int = viewMode

    /**
     * Redraws every row after the mode changes.
     */
    fun setViewMode(mode: Int) {
        viewMode = mode
        notifyDataSetChanged()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
        val info: TextView = view.findViewById(R.id.tv_info)
        val more: ImageView = view.findViewById(R.id.iv_more)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val video = getItem(position)
        holder.title.text = video.title
        // The duration is in milliseconds and integer division drops the remainder: 125999 ms
        // becomes 125 s, shown as "02:05".
        holder.info.text = DateUtils.formatElapsedTime(video.duration / 1000)
        holder.itemView.setOnClickListener {
            val index = holder.bindingAdapterPosition
            // isLastItem decides the action, so the last item of the strip opens the full list
            // instead of playing.
            if (video.isLastItem) listener?.onMoreClick() else listener?.onItemClick(video, index)
        }
        // Passes the icon view itself, so the listener can anchor its menu to the tapped row.
        holder.more.setOnClickListener { listener?.onItemMenuClick(it, video, holder.bindingAdapterPosition) }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Video>() {
            // A change to duration alone does not count as changed content, so such a row is not
            // rebound.
            override fun areItemsTheSame(oldItem: Video, newItem: Video) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Video, newItem: Video) =
                oldItem.title == newItem.title && oldItem.lastWatchTime == newItem.lastWatchTime && oldItem.isLastItem == newItem.isLastItem
        }
    }
}
