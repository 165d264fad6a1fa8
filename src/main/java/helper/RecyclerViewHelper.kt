/*
 * Edits the adapter's items list and then notifies only the affected positions, so RecyclerView
 * animates just those rows.
 */
package helper

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseRecyclerAdapter

/** Item changes on a RecyclerView whose adapter is a [BaseRecyclerAdapter]. */
object RecyclerViewHelper {
    fun linearLayoutManager(recyclerView: RecyclerView) = LinearLayoutManager(recyclerView.context)

    /**
     * Throws if the adapter is missing or is not a BaseRecyclerAdapter.
     */
    @Suppress("UNCHECKED_CAST")
    private fun adapter(recyclerView: RecyclerView) = recyclerView.adapter as BaseRecyclerAdapter<Any?>

    fun addItem(recyclerView: RecyclerView, item: Any?) {
        // Inserting at items.size appends, e.g. at position 5 in a list of 5.
        insertItem(recyclerView, adapter(recyclerView).items.size, item)
    }

    fun insertItem(recyclerView: RecyclerView, position: Int, item: Any?) {
        val adapter = adapter(recyclerView)
        adapter.items.add(position, item)
        adapter.notifyItemInserted(position)
    }

    fun removeItem(recyclerView: RecyclerView, item: Any?) {
        val adapter = adapter(recyclerView)
        // indexOf compares with equals and finds the first match; an item not in the list changes
        // nothing.
        val position = adapter.items.indexOf(item)
        if (position < 0) return
        adapter.items.removeAt(position)
        adapter.notifyItemRemoved(position)
    }

    fun clearItems(recyclerView: RecyclerView) {
        val adapter = adapter(recyclerView)
        // Counted before clearing, since afterwards the size is 0 and the removal would report no
        // rows.
        val count = adapter.items.size
        adapter.items.clear()
        adapter.notifyItemRangeRemoved(0, count)
    }

    fun getItemCount(recyclerView: RecyclerView): Int = adapter(recyclerView).itemCount
}
