/*
 * Shows a list of playlists in a RecyclerView with ad rows mixed in and, in some cases, a footer
 * row. The adapter keeps its own copy of the playlists in items. AdSlots turns playlist counts and
 * positions into adapter counts and positions: countWithAds gives the row count, isAdSlot marks
 * the ad rows and toDataIndex maps a row back to its playlist. View type 0 is the footer, 1 is a
 * playlist row and 2 is an ad row. Each ViewHolder wires its clicks at creation, and they reach
 * the Listener with positions already passed through getRealPosition.
 */
package app.feed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseAdapter
import app.music.AdManager
import app.music.AdSlots
import model.Playlist
import app.res.Icons
import app.res.LayoutIds
import app.res.ViewIds

/**
 * The activity may be null and is only handed to AdManager.showAd for ad rows; the initial list is
 * copied into items, and a null list leaves the adapter empty.
 */
class ItemAdapter(private val activity: Activity?, list: List<Playlist>?) : BaseAdapter<ItemAdapter.ViewHolder>() {



    /**
     * Every position passed to these callbacks has already gone through getRealPosition rather
     * than being the raw adapter position.
     */
    interface Listener
    {
        fun onItemClick(position:Int, playlistName:String, playlistId:Long)
        fun onItemLongClick(position:Int)
        fun onItemMenuClick(position:Int)
        fun onFooterClick()
    }

    /**
     * The viewType fixes which child views are looked up and which handlers are attached; ad rows
     * (type 2) look up nothing, so all their view getters return null.
     */
    inner class ViewHolder(v: View, private val viewType:Int) : RecyclerView.ViewHolder(v) {

        private var imageView: ImageView? = null
        private var titleView: TextView? = null
        private var subtitleView: TextView? = null
        private var menuButton: ImageView? = null
        private var footerImage:ImageView? = null
        init {
            when (viewType)
            {
                2->{

                }
                1->{
                    imageView = v.findViewById<View>(ViewIds.itemImage) as ImageView
                    titleView = v.findViewById<View>(ViewIds.itemTitle) as TextView
                    subtitleView = v.findViewById<View>(ViewIds.itemSubtitle) as TextView
                    menuButton = v.findViewById<View>(ViewIds.itemMenu) as ImageView
                    v.setOnClickListener(){
                        handleItemClick(this@ItemAdapter, this, it)
                    }

                    v.setOnLongClickListener(){
                        handleItemLongClick(this@ItemAdapter,this,it)
                    }
                    menuButton?.setOnClickListener {
                        handleMenuClick(this@ItemAdapter,this,it)
                    }
                }
                // Footer rows keep only the image for binding; the click goes to the separate
                // footer button view.
                0->{
                    footerImage = v.findViewById(ViewIds.footerImage)
                    val footer = v.findViewById<View>(ViewIds.footerButton)
                    footer.setOnClickListener{
                        handleFooterClick(this@ItemAdapter,it)
                    }
                }
            }
        }
        /**
         * Turns the holder's adapter position into an index in items and sends the playlist's name
         * and id; a null name is sent as an empty string.
         */
        private fun handleItemClick(adapter:ItemAdapter, viewHolder: ViewHolder, view:View)
        {
            view.apply {
                viewHolder.apply {
                    if (adapter.listener!=null)
                    {

                        val itemIndex = adapter.getRealPosition(adapterPosition)
                        val name = adapter.items.get(itemIndex).name
                        adapter.listener?.onItemClick(itemIndex,name?:"",adapter.items[itemIndex].id)
                    }
                }
            }
        }
        private fun handleItemLongClick(adapter: ItemAdapter,viewHolder: ViewHolder,view:View):Boolean
        {
            // When no listener is set, the press is still consumed.
            if (adapter.listener!=null)
            {
                adapter.listener?.onItemLongClick(adapter.getRealPosition(viewHolder.adapterPosition))
            }
            // The long press is consumed, so lifting the finger does not also click.
            return true
        }
        private fun handleMenuClick(adapter: ItemAdapter,viewHolder: ViewHolder,view: View)
        {
            if (adapter.listener!=null)
            {
                adapter.listener?.onItemMenuClick(adapter.getRealPosition(viewHolder.adapterPosition))
            }
        }
        private fun handleFooterClick(adapter: ItemAdapter,view: View)
        {
            if (adapter.listener!=null)
                adapter.listener?.onFooterClick()
        }

        fun getImageView(): ImageView? {
            return imageView
        }

        fun getSubtitleView(): TextView? {
            return subtitleView
        }

        fun getTitleView(): TextView? {
            return titleView
        }

        fun getViewType(): Int {
            return viewType
        }

        fun getFooterImage():ImageView?
        {
            return footerImage
        }

    }

    /**
     * While this is null, every row click and footer click is ignored.
     */
    private var listener:Listener? = null
    /**
     * This is a separate list, so later changes to the caller's list do not reach the adapter
     * until setItems is called again.
     */
    private val items:MutableList<Playlist> = ArrayList()
    init {
        if (list!=null)
            items.addAll(list)
    }

    fun getItemList():List<Playlist> = items

    /**
     * Replaces every item and asks for a full rebind; passing null empties the adapter.
     */
    fun setItems(list:List<Playlist>?)
    {
        items.clear()
        if (list!=null)
            items.addAll(list)
        this.notifyDataSetChanged()
    }
    fun setListener(listener: Listener?)
    {
        this.listener = listener
    }
    /**
     * The count includes the ad rows that AdSlots adds between playlists.
     */
    override fun getItemCount(): Int {
        return AdSlots.countWithAds(items.size)
    }

    /**
     * The id is just the position, so a row's id changes whenever rows are added or removed before
     * it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * With no playlists every position gets type 0. With 1 to 10 playlists the last position
     * (itemCount - 1) gets getFooterViewType(), and the other rows are 2 or 1 depending on
     * isAdSlot. With more than 10 playlists there is no footer row, so an ad grid of 11 or more
     * items ends on an ad or playlist row.
     */
    override fun getItemViewType(position: Int): Int {
        if (items.size>0)
        {
            if (items.size<=10)
            {
                return if  (position == itemCount-1)
                {
                   getFooterViewType()
                }
                else if (AdSlots.isAdSlot(position))
                {
                    2
                }
                else
                {
                    1
                }
            }
            return if (AdSlots.isAdSlot(position))
            {
                2
            }
            else
            {
                1
            }

        }
        return 0
    }

    /**
     * Binds by the holder's stored view type, not by the position's type. Ad rows are filled by
     * AdManager, playlist rows get an icon plus their name and song count, and footer rows get
     * only their icon.
     */
    fun bindItem(holder: ViewHolder,position:Int)
    {
        holder.apply {
            if (getViewType() == 2)
            {
                AdManager.showAd(activity,itemView,false)
            }
            else if (getViewType() == 1) {
                val itemIndex = AdSlots.toDataIndex(position)

                // The icon depends on the playlist index, not on the row: indexes 0 and 1 get
                // their own images and every later index gets the default. For example, if row 3
                // maps to index 1, it gets secondItemImage.
                when (itemIndex)
                {
                    0 -> {
                        loadImage(getImageView()?.context, getImageView(), Icons.firstItemImage, null, true)
                    }
                    1 -> {
                        loadImage(getImageView()?.context, getImageView(), Icons.secondItemImage, null, true)
                    }
                    else -> {
                        loadImage(getImageView()?.context, getImageView(), Icons.defaultItemImage, null, true)
                    }
                }
                getTitleView()?.text = items[itemIndex].name
                // The song count is shown with a trailing space and no unit text.
                getSubtitleView()?.text = "${items[itemIndex].songCount} "
            }
            else if (getViewType() == 0)
            {
                loadImage(getFooterImage()?.context,getFooterImage(), Icons.footerIcon, null,true)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Any type other than 1 or 2 inflates the footer layout, but ViewHolder only wires the
        // footer button when the type is 0.
        val id = when (viewType)
        {
            2 ->{
                LayoutIds.extraItem
            }
            1 ->{
                LayoutIds.playlistItem
            }
            else ->{
                LayoutIds.footerItem
            }
        }
        val view = LayoutInflater.from(parent.context).inflate(id,parent,false)
        return ViewHolder(view, viewType)
    }

}
