/*
 * A FrameLayout that keeps a list of SearchHost screens and turns their pull-to-refresh off as
 * soon as each one is added.
 */
package com.fenvaro.videolibrary.widget.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.fenvaro.videolibrary.ui.SearchHost

/** The search screen's content frame: tells the screens that listen whether pull-to-refresh may run (never while searching). */
class SearchHostView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val listeners = ArrayList<SearchHost>()

    fun addListener(host: SearchHost) {
        listeners.add(host)
        // Turned off on adding; removeListener only drops the host and leaves its refresh state as
        // it is.
        host.setRefreshEnabled(false)
    }

    fun removeListener(host: SearchHost) {
        listeners.remove(host)
    }
}
