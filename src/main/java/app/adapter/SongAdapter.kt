/*
 * Keeps a reference to the queue list, not a copy, so changes the queue sheet makes show after a
 * notify call. playingPosition is the index of the marked row, and -1 means none. Several methods
 * move it: setPlayingPosition with no redraw, updatePlayingPosition redrawing the two affected
 * rows, setPlayingInfo and updateList redrawing everything, and notifyCurrentRemoved stepping it
 * back one. The playing flag only affects the marked row's selected state. Clicks, removals and
 * drag starts go to the listener with each row's current position.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import model.Song
import res.R

/**
 * The rows of the play queue. It shows the list object it is given, which the queue sheet edits in
 * place, and marks the playing row. Outside simple mode each row has a drag handle and a remove
 * button. showNumbers puts each row's place in the queue before its title.
 */
class SongAdapter(
    private val context: Context?,
    private var songs: List<Song>?,
    private val simpleMode: Boolean,
    private val showNumbers: Boolean
) : RecyclerView.Adapter<SongAdapter.Holder>() {

    interface Listener {
        fun onSongSelected(position: Int)
        fun onSongRemoved(position: Int)
        fun onStartDrag(holder: RecyclerView.ViewHolder)
    }

    private var listener: Listener? = null
    /**
     * -1 means no row is marked; bind compares every position against this.
     */
    private var playingPosition = -1
    private var playing = false

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val drag: ImageView = view.findViewById(R.id.queueDrag)
        val title: TextView = view.findViewById(R.id.queueTitle)
        val artist: TextView = view.findViewById(R.id.queueArtist)
        val remove: ImageView = view.findViewById(R.id.queueRemove)
    }

    fun setListener(listener: Listener?) { this.listener = listener }

    fun getPlayingPosition(): Int = playingPosition

    /** Moves the playing mark without redrawing; the caller tells the adapter what moved. */
    fun setPlayingPosition(position: Int) { playingPosition = position }

    /** Moves the playing mark and redraws the rows that lost and got it. */
    fun updatePlayingPosition(position: Int) {
        val old = playingPosition
        playingPosition = position
        // Both indices are range-checked, so -1 or an index past a shrunken list is skipped.
        // Moving from 3 to 5 redraws rows 3 and 5.
        if (old in 0 until itemCount) notifyItemChanged(old)
        if (position in 0 until itemCount) notifyItemChanged(position)
    }

    /** A row before the playing one was removed: the mark moves up one. */
    fun notifyCurrentRemoved() { playingPosition-- }

    fun setPlayingInfo(song: Song?, position: Int) {
        // A null song clears the mark, whatever position is passed.
        playingPosition = if (song == null) -1 else position
        notifyDataSetChanged()
    }

    /** Shows the list; the playing mark stays on the current song, wherever it now is. */
    @SuppressLint("NotifyDataSetChanged")
    fun updateList(list: List<Song>?, current: Song?) {
        songs = list
        playingPosition = when {
            current == null || list == null -> -1
            // Fast path: the same object still sits at the old index, so the mark stays put.
            playingPosition in list.indices && list[playingPosition] === current -> playingPosition
            else -> list.indexOfFirst { it === current }.takeIf { it >= 0 } ?: list.indexOfFirst { it.id == current.id }
        }
        notifyDataSetChanged()
    }

    fun setPlaying(playing: Boolean) {
        this.playing = playing
        // Only the marked row is redrawn, since only its selected state depends on playing.
        if (playingPosition in 0 until itemCount) notifyItemChanged(playingPosition)
    }

    /**
     * A null list gives 0 rows, so bind's songs!! is never reached while songs is null.
     */
    override fun getItemCount(): Int = songs?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_queue_song, parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val song = songs!![position]
        // Numbers start at 1: position 0 reads "1. Title".
        holder.title.text = if (showNumbers) "${position + 1}. ${song.title}" else song.title
        holder.artist.text = song.artist
        val ctx = holder.itemView.context
        // The playing colour marks the current row even while paused. isSelected is set only when
        // it is also playing.
        val current = position == playingPosition
        holder.title.setTextColor(ContextCompat.getColor(ctx, if (current) R.color.queue_playing else R.color.queue_text))
        holder.itemView.isSelected = current && playing
        holder.drag.visibility = if (simpleMode) View.GONE else View.VISIBLE
        holder.remove.visibility = if (simpleMode) View.GONE else View.VISIBLE
        // Positions are read at click time, so rows moved or removed since binding report their
        // current index.
        holder.itemView.setOnClickListener { listener?.onSongSelected(holder.bindingAdapterPosition) }
        holder.remove.setOnClickListener { listener?.onSongRemoved(holder.bindingAdapterPosition) }
        holder.drag.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) listener?.onStartDrag(holder)
            // Returns false so the touch is not consumed.
            false
        }
    }
}
