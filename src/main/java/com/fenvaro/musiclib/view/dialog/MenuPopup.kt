/*
 * Subclasses build a list of (string resource, action) pairs and call showItems. Each call makes a
 * new focusable PopupWindow dropped below the anchor, with rows in list order, and remembers only
 * that latest window, which dismiss closes.
 */
package com.fenvaro.musiclib.view.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import app.player.R

/**
 * A small menu dropped from a button: one row of text per item. A row is a RelativeLayout holding
 * its TextView; a tap hands both to the item's action and closes the menu.
 */
open class MenuPopup(private val context: Context) {
    /**
     * Only the window from the latest showItems call.
     */
    private var popup: PopupWindow? = null

    protected fun showItems(anchor: View?, items: List<Pair<Int, (RelativeLayout, TextView) -> Unit>>) {
        // A null anchor shows nothing and leaves popup unchanged.
        anchor ?: return
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundResource(R.color.colorBackground) }
        // The final true makes the window focusable, so it takes key events such as back.
        val window = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        for ((text, action) in items) {
            // Padding values are raw pixels, so a row's size varies with screen density.
            val label = TextView(context).apply { setText(text); setPadding(48, 32, 96, 32) }
            val row = RelativeLayout(context).apply { addView(label) }
            row.setOnClickListener { action(row, label); window.dismiss() }
            list.addView(row)
        }
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.showAsDropDown(anchor)
        popup = window
    }

    fun dismiss() {
        popup?.dismiss()
    }
}
