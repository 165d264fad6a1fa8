/*
 * Shows the video library's sort dialog and delete confirmation as dialog fragments, and hands
 * each answer back through an OnDialogResultListener. showSortDialog puts the type, the current
 * sort field and the direction into the fragment's arguments, and SortDialog reads them back when
 * it builds its list. Each listener is set on the fragment directly, just before show. A sort
 * answer pairs a field name from VIDEO_FIELDS or FOLDER_FIELDS with true for the ascending button
 * or false for the descending one.
 */
package dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import res.R

/** A video dialog's answer. */
interface OnDialogResultListener<T> {
    fun onResult(result: T)
}

/** The video library's sort and delete dialogs. */
object DialogHelper {
    /** type 1 sorts folders, any other type videos; the answer is (field, ascending). */
    fun showSortDialog(
        manager: FragmentManager, type: Int, sort: String, asc: Boolean,
        listener: OnDialogResultListener<Pair<String, Boolean>>
    ) {
        val dialog = SortDialog()
        dialog.arguments = Bundle().apply {
            putInt("type", type)
            putString("sort", sort)
            putBoolean("asc", asc)
        }
        dialog.listener = listener
        dialog.show(manager, "VideoSortDialog")
    }

    /** Answers DialogInterface.BUTTON_POSITIVE (-1) when the user confirms. */
    fun showDeleteDialog(manager: FragmentManager, listener: OnDialogResultListener<Int>) {
        val dialog = DeleteDialog()
        dialog.listener = listener
        dialog.show(manager, "VideoDeleteDialog")
    }

    class SortDialog : DialogFragment() {
        var listener: OnDialogResultListener<Pair<String, Boolean>>? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = requireArguments()
            val folders = args.getInt("type") == 1
            val fields = if (folders) FOLDER_FIELDS else VIDEO_FIELDS
            // The rows of each string array must match the chosen field list index for index,
            // because the checked row's index picks the field that is returned.
            val names = resources.getStringArray(if (folders) R.array.video_folder_sort_names else R.array.video_sort_names)
            // A missing or unknown sort field gives indexOf -1, which coerceAtLeast turns into row
            // 0. For example, a null sort on the folder dialog starts on folder_name.
            var checked = fields.indexOf(args.getString("sort")).coerceAtLeast(0)
            return AlertDialog.Builder(requireContext())
                .setTitle(R.string.sort)
                .setSingleChoiceItems(names, checked) { _, which -> checked = which }
                .setPositiveButton(R.string.sort_ascending) { _, _ -> listener?.onResult(fields[checked] to true) }
                .setNegativeButton(R.string.sort_descending) { _, _ -> listener?.onResult(fields[checked] to false) }
                .create()
        }
    }

    class DeleteDialog : DialogFragment() {
        var listener: OnDialogResultListener<Int>? = null

        /**
         * Both buttons pass their which code through, so the listener tells confirm from cancel by
         * comparing it with BUTTON_POSITIVE. Closing the dialog without a button sends nothing.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.video_delete_confirm)
                .setPositiveButton(R.string.delete) { _, which -> listener?.onResult(which) }
                .setNegativeButton(android.R.string.cancel) { _, which -> listener?.onResult(which) }
                .create()
    }

    /**
     * These are the field names returned to the listener, in the same order as the rows of
     * video_sort_names.
     */
    private val VIDEO_FIELDS = listOf("display_name", "date_modified", "size", "duration")
    private val FOLDER_FIELDS = listOf("folder_name", "date_modified", "video_count")
}
