/*
 * Holds the shown folders and a map of video counts keyed by folder path, and both are replaced
 * together through submit. Each bound row shows the folder's name and its count, is marked when
 * its path is in the shared ItemSelection, and passes taps and "more" clicks back with the row's
 * current adapter position.
 */
package com.fenvaro.videolibrary.ui.folder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.entity.Video
import app.ui.binding.ItemVideoFolderBinding
import selection.ItemSelection
import com.fenvaro.videolibrary.R

/**
 * The folder page's rows: one per folder, each standing for the folder by one of its videos
 * (folderPath, folderName), with the folder's video count. Rows are view type 2, a full-width row.
 */
class FolderAdapter(
    private val onOpen: (Video, Int) -> Unit,
    private val onMore: (View, Video, Int) -> Unit,
) : RecyclerView.Adapter<FolderAdapter.Holder>() {
    /**
     * Public so that the fragment can read the shown folders; it changes only through submit.
     */
    val folders = ArrayList<Video>()
    /**
     * Keyed by folderPath. A path that is missing here shows a count of 0.
     */
    private val counts = HashMap<String, Int>()
    /** The selected folders, by path. */
    var selection: ItemSelection<String>? = null

    /**
     * When no counts are given, the default counts.toMap() is taken before the clear, so the old
     * counts survive. For example, updateFolderState calls submit(list) and the counts stay as
     * they were. Every row is redrawn.
     */
    fun submit(list: List<Video>, videoCounts: Map<String, Int> = counts.toMap()) {
        folders.clear()
        folders.addAll(list)
        counts.clear()
        counts.putAll(videoCounts)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = 2

    override fun getItemCount() = folders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemVideoFolderBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val folder = folders[position]
        val binding = holder.binding
        binding.folderName.text = folder.folderName
        binding.folderCount.text =
            binding.root.context.getString(R.string.folder_count, counts[folder.folderPath] ?: 0)
        // Stays false while no selection is set.
        binding.root.isActivated = selection?.isSelected(folder.folderPath) == true
        // bindingAdapterPosition is read when the click happens, so the row's current position is
        // passed even if rows moved after binding.
        binding.root.setOnClickListener { onOpen(folder, holder.bindingAdapterPosition) }
        binding.folderMore.setOnClickListener { onMore(it, folder, holder.bindingAdapterPosition) }
    }

    class Holder(val binding: ItemVideoFolderBinding) : RecyclerView.ViewHolder(binding.root)

}
