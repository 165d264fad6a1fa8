/*
 * Stores a parsed feed in FeedLoader, keeping only its FeedApp entries, and asks an activity to
 * rebuild its options menu.
 */
package net.fenvaro.android.xmlparser

import android.app.Activity

/** Hands a parsed app feed to FeedLoader and lets the screen show it again. */
object XmlParserUtils {
    @JvmStatic
    fun setAppList(list: List<*>) {
        FeedLoader.setAppList(list.filterIsInstance<FeedApp>())
    }

    /** The gift item of the options menu is bound from the feed: the menu is made again. */
    @JvmStatic
    fun refresh(activity: Activity?) {
        activity?.invalidateOptionsMenu()
    }
}
