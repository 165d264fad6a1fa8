package com.fenvaro.tools.xpopup.core

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View

/**
 * Stand-in for the popup toolkit that the cast screens are built on, which no registry serves:
 * only what the callers use, over a plain Dialog.
 * The base of the project's popups (the popup toolkit's core view):
 * show() shows the popup and returns it, dismiss() dismisses it. Subclasses give the layout and bind it.
 */
abstract class BasePopupView(protected val context: Context) {
    private var dialog: Dialog? = null

    protected abstract fun getImplLayoutId(): Int

    protected open fun onCreate(contentView: View) {}

    fun show(): BasePopupView {
        val contentView = LayoutInflater.from(context).inflate(getImplLayoutId(), null)
        val popup = Dialog(context)
        popup.setContentView(contentView)
        // Back presses and outside taps never dismiss here, whereas XPopup dismisses on both by
        // default.
        popup.setCancelable(false)
        onCreate(contentView)
        popup.show()
        dialog = popup
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
