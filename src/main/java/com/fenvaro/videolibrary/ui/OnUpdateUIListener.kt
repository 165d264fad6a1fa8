/*
 * Two callbacks through which the video list asks its host to change the title and to expand or
 * collapse the app bar.
 */
package com.fenvaro.videolibrary.ui

/** A host of the video list that shows its title and app bar. */
interface OnUpdateUIListener {
    fun updateTitle(title: String)
    fun updateAppBar(expanded: Boolean)
}
