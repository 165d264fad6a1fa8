/*
 * Prompts for a file name in a one-line field prefilled with the default name. On OK it builds the
 * destination path and passes it, with the title and codec, to onSave. The dialog itself writes no
 * file.
 */
package dialog

import android.content.Context
import android.os.Environment
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import res.R
import java.io.File

/**
 * Asks for the name of the file to save. The file goes to Music/[folder] in the WAV format (the
 * one format the cutter writes); [onSave] gets the title, the full path and the codec.
 */
class SaveDialog(
    private val context: Context,
    private val defaultName: String,
    private val folder: String,
    private val onSave: (title: String, path: String, codec: String) -> Unit
) {
    fun show() {
        val input = EditText(context).apply { setText(defaultName); setSingleLine() }
        AlertDialog.Builder(context)
            .setTitle(R.string.cutter_save_title)
            .setView(input)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val title = input.text.toString().trim().ifEmpty { defaultName }
                // A blank entry falls back to defaultName. With defaultName cut1, the path is the
                // public Music directory, then folder, then cut1.wav. Nothing here creates that
                // folder.
                val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), folder)
                onSave(title, File(dir, "$title.wav").path, "wav")
            }
            .show()
    }
}
