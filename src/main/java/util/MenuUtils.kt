/*
 * Adjusts menu items in place. Items missing from the menu are skipped through the null-safe
 * lookups, and nothing is inflated or added.
 */
package util

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Menu
import res.R

/** The video list's menus: icon tint, the select-all state, and list/grid items. */
object MenuUtils {
    fun tintMenu(menu: Menu, context: Context) {
        val color = context.getColor(R.color.action_mode_title)
        for (i in 0 until menu.size()) {
            // mutate gives each icon its own drawable state, so the filter does not tint other
            // users of the same drawable resource.
            menu.getItem(i).icon?.mutate()?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    fun updateSelectAllIcon(menu: Menu, context: Context, allSelected: Boolean) {
        menu.findItem(R.id.action_select_all)?.apply {
            // The item is made checkable before being checked, because a non-checkable item shows
            // no checked state. The state follows allSelected on every call, so clearing the
            // selection unchecks it.
            isCheckable = true
            isChecked = allSelected
        }
    }

    /** Offers the layout that is not shown: grid while the list shows (0), list while the grid shows. */
    fun updateViewTypeMenu(menu: Menu, context: Context, viewType: Int) {
        menu.findItem(R.id.action_list)?.isVisible = viewType != 0
        menu.findItem(R.id.action_grid)?.isVisible = viewType == 0
    }
}
