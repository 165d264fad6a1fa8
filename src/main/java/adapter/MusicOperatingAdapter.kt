/*
 * Shows either the playlists or the songs of an OperatingData, depending on type: "playlist" picks
 * the playlist list and any other value picks the songs. A click or the start of a drag is passed
 * to the listener with the row's current position, and the listener acts on it. updateData and
 * setCanDrag redraw every row. updateItem swaps in the data but redraws only one row.
 */
package adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.player.R
import data.OperatingData

/**
 * The rows of the multi-select editor: a tick, the song's title and artist (or the playlist's
 * name), and a handle that starts a drag when dragging is on.
 */
class MusicOperatingAdapter(
    private val activity: Activity?,
    private var data: OperatingData?,
    private var type: String,
    private val selectedIds: List<Long>
) : RecyclerView.Adapter<MusicOperatingAdapter.Holder>() {
    interface OnItemListener {
        fun onItemClick(position: Int)
        fun onStartDrag(holder: RecyclerView.ViewHolder)
    }

    private var listener: OnItemListener? = null
    /**
     * Off by default, so the drag handles stay hidden until setCanDrag(true).
     */
    private var canDrag = false

    fun setOnItemListener(listener: OnItemListener?) { this.listener = listener }

    @SuppressLint("NotifyDataSetChanged")
    fun setCanDrag(canDrag: Boolean) { this.canDrag = canDrag; notifyDataSetChanged() }

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(data: OperatingData?, type: String) { this.data = data; this.type = type; notifyDataSetChanged() }

    /**
     * Only the given row is redrawn, so it is meant for data whose other rows have not changed.
     */
    fun updateItem(data: OperatingData?, position: Int) { this.data = data; notifyItemChanged(position) }

    /**
     * A null data object gives 0 rows, so onBindViewHolder's data!! is never reached while data is
     * null.
     */
    override fun getItemCount(): Int = (if (type == "playlist") data?.playlist?.size else data?.musics?.size) ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity ?: parent.context).inflate(R.layout.item_operating, parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (type == "playlist") {
            val playlist = data!!.playlist[position]
            holder.title.text = playlist.name
            holder.subtitle.text = ""
            holder.check.isChecked = playlist.isChecked
        } else {
            val song = data!!.musics[position]
            holder.title.text = song.title
            holder.subtitle.text = song.artist
            // A song also shows as ticked when its id is in selectedIds, even if its own isChecked
            // flag is false.
            holder.check.isChecked = song.isChecked || song.id in selectedIds
        }
        // The position is read when the tap happens, not when the row was bound, so a row that was
        // moved by dragging still reports its current place.
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.bindingAdapterPosition) }
        holder.drag.visibility = if (canDrag) View.VISIBLE else View.GONE
        // The drag starts on ACTION_DOWN, with no long press needed.
        holder.drag.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) listener?.onStartDrag(holder)
            // Returns false, so the touch is not consumed and the view's other touch handling
            // still runs.
            false
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.operatingCheck)
        val title: TextView = view.findViewById(R.id.operatingTitle)
        val subtitle: TextView = view.findViewById(R.id.operatingSubtitle)
        val drag: View = view.findViewById(R.id.operatingDrag)
    }
}
