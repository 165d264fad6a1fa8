/*
 * Shows a fixed list with no update methods. Each row's text and icon come from its map. A tap
 * passes the same title id the row shows, so the listener tells actions apart by that string id.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import res.R

/**
 * A strip of actions, each a map with a "title" string id and an "icon" drawable id. A tap hands
 * the title id to the listener as the menu id.
 */
class CategoryAdapter(
    private val categories: List<Map<String, Int>>,
    private val listener: Listener?,
    private val context: Context?
) : RecyclerView.Adapter<CategoryAdapter.Holder>() {

    interface Listener {
        fun onMenuItemSelected(menuId: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.categoryIcon)
        val title: TextView = view.findViewById(R.id.categoryTitle)
    }

    /**
     * Uses the parent's context when none was given.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_queue_category, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = categories[position]
        // A missing "title" key falls back to 0. The same value is both shown and passed on click.
        val titleId = item["title"] ?: 0
        holder.title.setText(titleId)
        holder.icon.setImageResource(item["icon"] ?: 0)
        // Captures the title id at bind time, so a tap reports the id this row shows.
        holder.itemView.setOnClickListener { listener?.onMenuItemSelected(titleId) }
    }

    override fun getItemCount(): Int = categories.size
}
