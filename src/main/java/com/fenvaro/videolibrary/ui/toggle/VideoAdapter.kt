/*
 * A ListAdapter whose items are typed Any but bound as Video. A single viewType is used for every
 * row and switches between the list and grid shapes of one layout. A row's look depends on the
 * tracker's selection, lastPlayId and selectMode, and a change to any of them redraws all rows.
 * Taps go to OnItemClickListener, and long presses toggle the tracker.
 */
package com.fenvaro.videolibrary.ui.toggle

import android.content.Context
import android.graphics.Color
import android.text.format.DateUtils
import android.text.format.Formatter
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
import selection.ItemSelection

/**
 * The video list's rows, as a list (viewType 0) or a grid (1). A tap goes to the listener, a long
 * press selects; selected rows and the last played video are marked.
 */
class VideoAdapter(private val context: Context) : ListAdapter<Any, VideoAdapter.Holder>(DIFF) {

    /**
     * Given the row's position at click time, which is not necessarily the position it was bound
     * at.
     */
    interface OnItemClickListener {
        fun onItemClick(video: Video, position: Int)
        fun onMoreClick(view: View, video: Video, position: Int)
    }

    // Starts as the grid that the fragment's first layout manager is, so a list setting switches it.
    var viewType = 1
        set(value) {
            // getItemViewType returns this for every row, so once all rows are redrawn
            // RecyclerView builds holders of the new type.
            field = value
            notifyDataSetChanged()
        }

    /** "no_select_mode", "select_mode" or "un_select_mode" (the selection bar is open with nothing selected). */
    var selectMode = "no_select_mode"
        set(value) {
            // Only "no_select_mode" shows the more button; any other value hides it.
            field = value
            notifyDataSetChanged()
        }

    private var listener: OnItemClickListener? = null
    private var tracker: ItemSelection<Video>? = null
    /**
     * Rows whose video.id equals this value get the last-played color.
     */
    private var lastPlayId = -1L
    private var searchKey = ""

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Each call adds another observer, so calling it twice for the same tracker redraws twice on
     * every change.
     */
    fun setSelectionTracker(tracker: ItemSelection<Video>) {
        this.tracker = tracker
        tracker.addObserver(object : ItemSelection.Observer() {
            override fun onSelectionChanged() = notifyDataSetChanged()
        })
    }

    fun setLastPlayId(id: Long) {
        lastPlayId = id
        notifyDataSetChanged()
    }

    fun setSearchKey(key: String) {
        // Unlike the other setters, this does not redraw.
        searchKey = key
    }

    override fun getItemViewType(position: Int): Int = viewType

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
        val info: TextView = view.findViewById(R.id.tv_info)
        val more: ImageView = view.findViewById(R.id.iv_more)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false)
        // The grid turns the same layout vertical; the layout's root must be a LinearLayout, or
        // this cast throws.
        if (viewType == 1) {
            (view as android.widget.LinearLayout).orientation = android.widget.LinearLayout.VERTICAL
        }
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Any item that is not a Video throws here.
        val video = getItem(position) as Video
        holder.title.text = video.title
        holder.title.setTextColor(if (video.id == lastPlayId) LAST_PLAYED_COLOR else Color.BLACK)
        // The duration is in milliseconds and is turned into seconds for formatElapsedTime. For
        // example, 125000 ms becomes 125 s and shows "02:05". The size text comes from
        // formatFileSize.
        holder.info.text = "${DateUtils.formatElapsedTime(video.duration / 1000)}  ${Formatter.formatFileSize(context, video.size)}"
        holder.itemView.isActivated = tracker?.isSelected(video) == true
        // The background follows isActivated, which is set on the line above.
        holder.itemView.setBackgroundColor(if (holder.itemView.isActivated) SELECTED_COLOR else Color.TRANSPARENT)
        holder.itemView.setOnClickListener { listener?.onItemClick(video, holder.bindingAdapterPosition) }
        // Returns the tracker's result, or false with no tracker, so the press is then not
        // consumed.
        holder.itemView.setOnLongClickListener { tracker?.toggle(video) ?: false }
        holder.more.visibility = if (selectMode == "no_select_mode") View.VISIBLE else View.GONE
        holder.more.setOnClickListener { listener?.onMoreClick(it, video, holder.bindingAdapterPosition) }
    }

    companion object {
        /**
         * The literal goes past Int's range and is a Long in Kotlin, so toInt is needed to keep it
         * as a color int. The other literal fits an Int as it stands.
         */
        private const val LAST_PLAYED_COLOR = 0xFF2D7FF9.toInt()
        private const val SELECTED_COLOR = 0x332D7FF9

        private val DIFF = object : DiffUtil.ItemCallback<Any>() {
            // Two rows are the same only when both are Videos with equal ids; other items never
            // match.
            override fun areItemsTheSame(oldItem: Any, newItem: Any) =
                oldItem is Video && newItem is Video && oldItem.id == newItem.id

            // Only title and path are compared, so a change in size or duration alone does not
            // count as a content change.
            override fun areContentsTheSame(oldItem: Any, newItem: Any) =
                oldItem is Video && newItem is Video && oldItem.title == newItem.title && oldItem.path == newItem.path
        }
    }
}
