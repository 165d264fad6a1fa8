/*
 * Shows four sort choices with the saved one checked. A pick saves its order key, broadcasts the
 * tracks-changed action so lists reload, and closes the dialog. The saved key is what
 * PlayQueueStore.load passes as its sort order, so picking Duration makes it query with "duration
 * DESC", longest first.
 */
package app.sort

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.music.IntentHelper
import app.music.PlaylistActions
import app.player.R
import music.SortKeys

/** Picks the order of the recently added songs; the list loads again in that order. */
class SortDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val names = intArrayOf(R.string.sort_name, R.string.sort_artist, R.string.sort_duration, R.string.sort_date_added)
        // Kept parallel to names: index i labels orders[i].
        val orders = arrayOf("title_key", "artist", "duration DESC", "date_added DESC")
        return AlertDialog.Builder(context)
            .setTitle(R.string.sort_title)
            .setSingleChoiceItems(names.map { getString(it) }.toTypedArray(), orders.indexOf(SortKeys.trackKey(context))) { dialog, which ->
                SortKeys.setTrackSortOrder(context, orders[which])
                context.sendBroadcast(IntentHelper.newActionIntent(context, PlaylistActions.of(context).tracksChangedAction()))
                dialog.dismiss()
            }
            .create()
    }

    companion object {
        /** The sort menu of a list type ("track": the recently added songs). */
        @JvmStatic
        fun newInstance(type: String) = SortDialog().apply { arguments = Bundle().apply { putString("type", type) } }
    }
}
