/*
 * Implemented by screens that a search view can switch pull-to-refresh on and off for; the default
 * does nothing.
 */
package com.fenvaro.videolibrary.ui

/** A video screen that a search view drives: pull-to-refresh is turned off while searching. */
interface SearchHost {
    fun setRefreshEnabled(isEnabled: Boolean) {}
}
