/*
 * A popup that names the device being connected to and offers a cancel button; create only
 * forwards to the constructor.
 */
package com.fenvaro.ui.cast.widget.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.fenvaro.tools.xpopup.core.BasePopupView
import com.fenvaro.ui.cast.R

/** Shown while connecting to a device: names it and offers to cancel. */
class ConnectingPopup(context: Context, private val deviceName: String?, private val onCancel: () -> Unit) : BasePopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_connecting

    override fun onCreate(contentView: View) {
        // A null device name fills the text with an empty string.
        contentView.findViewById<TextView>(R.id.connecting_name_tv).text =
            context.getString(R.string.cast2_connecting_to, deviceName ?: "")
        // onCancel runs first and the popup then dismisses itself, so callers never need to close
        // it.
        contentView.findViewById<View>(R.id.connecting_cancel_tv).setOnClickListener {
            onCancel()
            dismiss()
        }
    }

    companion object {
        fun create(context: Context, deviceName: String?, onCancel: () -> Unit): ConnectingPopup =
            ConnectingPopup(context, deviceName, onCancel)
    }
}
