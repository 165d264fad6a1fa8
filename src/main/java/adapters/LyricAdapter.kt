/*
 * Lists lyric files by name and path. The file equal to the selected one is shown in bold. A tap
 * hands the bound LyricFile to the click lambda.
 */
package adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import model.LyricFile
import res.R

/** The lyric files, the playing song's own lyric in bold; a tap picks one. */
class LyricAdapter(list: List<LyricFile>?, private val selected: LyricFile?) : RecyclerView.Adapter<LyricAdapter.Holder>() {
    /**
     * A null list is treated as an empty one.
     */
    private var items: List<LyricFile> = list.orEmpty()
    private var onItemClick: ((LyricFile) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.lyric_name)
        val path: TextView = view.findViewById(R.id.lyric_path)
    }

    fun setOnItemClickListener(listener: (LyricFile) -> Unit) { onItemClick = listener }

    /**
     * Replaces the whole list and redraws every row.
     */
    fun setData(list: List<LyricFile>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_lyric_file, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        // Compared with ==, so LyricFile's equals decides which row is bold. A null selected file
        // makes no row bold.
        holder.name.typeface = if (item == selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        holder.path.text = item.path
        // The lambda captures the item bound here, not a position.
        holder.itemView.setOnClickListener { onItemClick?.invoke(item) }
    }
}
