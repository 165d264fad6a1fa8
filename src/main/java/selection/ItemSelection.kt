/*
 * Keeps the selected keys in an insertion-ordered set; every change goes through setItemsSelected
 * or clearSelection, which tell observers only when the set really changed. Selection is a
 * read-only view of that same set, so it always shows the current keys.
 */
package selection

/**
 * The selected keys of a list (a small stand-in for androidx recyclerview-selection, which is not
 * served): the predicate says which keys may change, observers hear of each change.
 */
class ItemSelection<K>(private val predicate: Predicate<K> = Predicate()) {

    open class Predicate<K> {
        open fun canSelectKey(key: K, selected: Boolean): Boolean = true
        open fun canSelectAt(position: Int, selected: Boolean): Boolean = true
        open fun allowsMultiple(): Boolean = true
    }

    open class Observer {
        open fun onSelectionChanged() {}
    }

    /** The selected keys, in the order they were selected. */
    class Selection<K> internal constructor(private val keys: LinkedHashSet<K>) : Iterable<K> {
        fun size(): Int = keys.size
        val isEmpty: Boolean get() = keys.isEmpty()
        operator fun contains(key: K): Boolean = key in keys
        /**
         * Iterates a copy, so changing the selection inside the loop does not break it.
         */
        override fun iterator(): Iterator<K> = keys.toList().iterator()
    }

    private val keys = LinkedHashSet<K>()
    private val observers = ArrayList<Observer>()
    val selection: Selection<K> = Selection(keys)

    fun addObserver(observer: Observer) {
        observers.add(observer)
    }

    fun isSelected(key: K): Boolean = key in keys

    /** Selects or clears the keys that the predicate allows; true when something changed. */
    fun setItemsSelected(items: Iterable<K>, selected: Boolean): Boolean {
        var changed = false
        for (key in items) {
            if (!predicate.canSelectKey(key, selected)) continue
            // In single mode a newly selected key first clears the others: with {a}, selecting b
            // leaves {b}, and selecting a again changes nothing. With several items, the last
            // allowed one wins.
            if (selected && !predicate.allowsMultiple() && keys.isNotEmpty() && key !in keys) {
                keys.clear()
            }
            // The add or remove comes before ||, so it runs for every key even after changed is
            // true.
            changed = (if (selected) keys.add(key) else keys.remove(key)) || changed
        }
        if (changed) notifyChanged()
        return changed
    }

    /** Selects the key if it is not selected, else clears it. */
    fun toggle(key: K) = setItemsSelected(listOf(key), key !in keys)

    fun clearSelection(): Boolean {
        // Clearing ignores the predicate.
        if (keys.isEmpty()) return false
        keys.clear()
        notifyChanged()
        return true
    }

    private fun notifyChanged() {
        for (observer in observers.toList()) observer.onSelectionChanged()
    }
}
