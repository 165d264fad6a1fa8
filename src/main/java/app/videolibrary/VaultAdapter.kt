/*
 * Binds the vault's videos to the folder-row layout, putting the title in its name field and the
 * file name in its count field. updateItems replaces the whole list at once. The menu button calls
 * onMore with the video and its current position.
 */
package app.videolibrary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.entity.Video
import app.ui.binding.ItemVideoFolderBinding

/** The vault's rows: a video's title and file name, and its menu. */
class VaultAdapter(private val onMore: (View, Video, Int) -> Unit) : RecyclerView.Adapter<VaultAdapter.Holder>() {
    val items = ArrayList<Video>()

    fun updateItems(list: List<Video>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = 1

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemVideoFolderBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val video = items[position]
        holder.binding.folderName.text = video.title
        holder.binding.folderCount.text = video.displayName
        // bindingAdapterPosition is read at click time, so it accounts for rows removed after
        // binding, for example by removeVideoAt.
        holder.binding.folderMore.setOnClickListener { onMore(it, video, holder.bindingAdapterPosition) }
    }

    class Holder(val binding: ItemVideoFolderBinding) : RecyclerView.ViewHolder(binding.root)
}
