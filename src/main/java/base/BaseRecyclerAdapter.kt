/*
 * Backs the app's lists: rows are inflated from one layout and filled by the bind lambda with the
 * row view, its item and position, all read from the public items list. The companion's art
 * helpers all end in loadArt, which loads a path with Glide only when its file exists, else sets
 * the placeholder.
 */
package base

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.music.AdSlots
import app.music.MusicOps
import com.bumptech.glide.Glide
import model.Song
import java.io.File

/**
 * A list adapter over [items]: each row inflates [layoutId] and [bind] fills it. The library's
 * lists make their own rows (the no-argument constructor) and use the art loaders below.
 */
open class BaseRecyclerAdapter<T>(
    private val layoutId: Int,
    private val bind: (View, T, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Mutable and read directly by the binding, so changes to it need a notify call on the
     * adapter.
     */
    val items = ArrayList<T>()

    /**
     * With layout id 0 the inherited onCreateViewHolder cannot inflate a row, so subclasses built
     * this way make their own holders.
     */
    constructor() : this(0, { _, _, _ -> })

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bind(holder.itemView, items[position], position)
    }

    override fun getItemCount(): Int = items.size

    /** The index in the data of an adapter position: ad rows are not counted. */
    fun getDataPosition(position: Int): Int = AdSlots.toDataIndex(position)

    companion object {
        /** The view type of a list's last row; it is a data row like the others. */
        @JvmStatic fun tailViewType(): Int = 1

        /** The song's cover where the library has one, else the placeholder. */
        @JvmStatic fun loadTrackArt(activity: Activity, view: ImageView, song: Song, placeholder: Int) =
            loadArt(activity, view, MusicOps.helper.getMusicArtPath(activity, song), placeholder)

        @JvmStatic fun loadSongArt(activity: Activity, view: ImageView, song: Song, placeholder: Int) =
            loadTrackArt(activity, view, song, placeholder)

        // Sizes the view square first; a view without layout params keeps its size.
        @JvmStatic fun loadTrackThumb(activity: Activity, view: ImageView, song: Song, size: Int) {
            view.layoutParams?.let { it.width = size; it.height = size }
            loadTrackArt(activity, view, song, app.music.DefaultCover.getDefaultCover(activity))
        }

        @JvmStatic fun loadAlbumArt(activity: Activity, view: ImageView, albumId: Long, artist: String?, title: String?, placeholder: Int) =
            loadArt(activity, view, MusicOps.helper.getAlbumArt(activity, albumId), placeholder)

        // Always shows the placeholder; no art file is looked up.
        @JvmStatic fun loadArtistArt(activity: Activity, view: ImageView, artistId: Long, name: String?, placeholder: Int, position: Int) =
            view.setImageResource(placeholder)

        // A null path or a missing file skips Glide; with a file, the placeholder shows until
        // Glide has loaded it.
        private fun loadArt(activity: Activity, view: ImageView, path: String?, placeholder: Int) {
            if (path != null && File(path).exists()) Glide.with(activity).load(path).placeholder(placeholder).into(view)
            else view.setImageResource(placeholder)
        }
    }
}
