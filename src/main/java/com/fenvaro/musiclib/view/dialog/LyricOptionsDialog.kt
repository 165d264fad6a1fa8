/*
 * Maps the three lyric actions onto the dialog's positive, neutral and negative buttons, so every
 * click also closes the dialog, and sends them to a listener set later. The tint is applied in the
 * show listener because getButton has buttons to return only after the dialog is built.
 */
package com.fenvaro.musiclib.view.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import model.Song
import res.R

/** The song's lyric actions: search for one, import a file, or delete the one it has; color tints the buttons. */
class LyricOptionsDialog(context: Context, song: Song?, color: Int) : AlertDialog(context) {
    interface OnOptionClickListener {
        fun onSearchClick()
        fun onImportClick()
        fun onDeleteClick()
    }

    private var listener: OnOptionClickListener? = null

    init {
        // A null song gives an empty title.
        setTitle(song?.title ?: "")
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.lyric_option_search)) { _, _ -> listener?.onSearchClick() }
        setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.lyric_option_import)) { _, _ -> listener?.onImportClick() }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.lyric_option_delete)) { _, _ -> listener?.onDeleteClick() }
        setOnShowListener {
            for (button in intArrayOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE))
                // color is a color resource id, resolved through ContextCompat, not a color value;
                // it is resolved again for each of the three buttons.
                getButton(button)?.setTextColor(ContextCompat.getColor(context, color))
        }
    }

    fun setOnOptionClickListener(listener: OnOptionClickListener?) {
        this.listener = listener
    }
}
