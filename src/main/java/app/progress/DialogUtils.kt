/*
 * Builds one alert fragment, ChoiceDialog, in three shapes and shows it under a shared tag; the
 * helpers only choose the shape and decide what the caller hears back. The shape travels in the
 * fragment's arguments, while the callback is held by the instance itself. The path picker wraps
 * its caller's callback, so the row index becomes the chosen path string.
 */
package app.progress

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.entity.Video
import app.resources.R

/** The video screens' small dialogs: confirm, delete and the folder picker of a restore. */
object DialogUtils {
    /** OK answers android.R.string.ok, Cancel android.R.string.cancel. */
    fun showConfirmDialog(title: String?, message: String, manager: FragmentManager, callback: DialogCallback<Int>) {
        // With no items and delete left false, ChoiceDialog takes its message branch.
        ChoiceDialog.create(title, message, null, callback).show(manager, ChoiceDialog.TAG)
    }

    /** Delete answers DialogInterface.BUTTON_POSITIVE, Cancel BUTTON_NEGATIVE. */
    fun showDeleteDialog(manager: FragmentManager, callback: DialogCallback<Int>) {
        // Title, message and items are all null, so the delete branch supplies its own message.
        ChoiceDialog.create(null, null, null, callback, true).show(manager, ChoiceDialog.TAG)
    }

    /** Offers the folders that [video] can go back to: where it came from and Movies; answers the picked path. */
    fun showPathPicker(manager: FragmentManager, video: Video, callback: DialogCallback<String>) {
        val movies = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MOVIES).path
        // Empty entries are dropped and a repeat is kept once, so if the video already sits in
        // Movies the list has one row and index 0 answers that path.
        val paths = listOf(video.folderPath, movies).filter { it.isNotEmpty() }.distinct()
        ChoiceDialog.create(null, null, paths, { which -> callback.onResult(paths[which]) }).show(manager, ChoiceDialog.TAG)
    }

    /** A plain alert: a message with OK and Cancel, the delete question, or a list of choices. */
    class ChoiceDialog : DialogFragment() {
        /**
         * Kept only on this instance, not in the arguments; each click goes through ?., so with no
         * callback set a click reports nothing.
         */
        private var callback: DialogCallback<Int>? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = requireArguments()
            val delete = args.getBoolean("delete")
            val builder = AlertDialog.Builder(requireContext()).setTitle(args.getString("title"))
            val items = args.getStringArrayList("items")
            // Items win over the delete flag, and the delete flag wins over the plain message.
            if (items != null) {
                builder.setItems(items.toTypedArray()) { _, which -> callback?.onResult(which) }
            } else if (delete) {
                builder.setMessage(R.string.folder_delete_confirm)
                    .setPositiveButton(R.string.folder_delete) { _, which -> callback?.onResult(which) }
                    .setNegativeButton(android.R.string.cancel) { _, which -> callback?.onResult(which) }
            } else {
                builder.setMessage(args.getString("message"))
                    .setPositiveButton(android.R.string.ok) { _, _ -> callback?.onResult(android.R.string.ok) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> callback?.onResult(android.R.string.cancel) }
            }
            return builder.create()
        }

        companion object {
            const val TAG = "ChoiceDialog"

            fun create(title: String?, message: String?, items: List<String>?, callback: DialogCallback<Int>, delete: Boolean = false) =
                ChoiceDialog().apply {
                    this.callback = callback
                    arguments = Bundle().apply {
                        putString("title", title)
                        putString("message", message)
                        putBoolean("delete", delete)
                        items?.let { putStringArrayList("items", ArrayList(it)) }
                    }
                }
        }
    }
}
