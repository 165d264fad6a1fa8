/*
 * Wraps the superclass's layout pass in a try so the exception is logged instead of ending the
 * app. Only IndexOutOfBoundsException is caught; any other exception still propagates.
 */
package com.fenvaro.musiclib.view.recycler.views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import logging.AppLog

/**
 * A vertical LinearLayoutManager that survives RecyclerView's "Inconsistency detected" bug: a list
 * changed in place under it (the play queue) makes a layout pass throw IndexOutOfBoundsException,
 * which is logged and the pass skipped.
 */
class RecyclerViewBugLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            AppLog.error(e)
        }
    }

    /**
     * False keeps RecyclerView from running predictive item animations with this manager, and with
     * them their extra pre-layout pass.
     */
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
