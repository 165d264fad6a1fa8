/*
 * Formats counts with string resources; without a context either function falls back to the bare
 * number, such as "12".
 */
package app.music

import android.content.Context
import res.R

/** The queue's song count as the sheet's header shows it. */
object CountFormatter {
    @JvmStatic fun format(context: Context?, count: Int): String =
        context?.getString(R.string.queue_count, count) ?: count.toString()

    /** How many songs the multi-select editor has ticked. */
    @JvmStatic fun formatSelected(context: Context?, count: Int): String =
        context?.getString(R.string.operating_selected, count) ?: count.toString()
}
