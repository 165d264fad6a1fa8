package net.fenvaro.android.xmlparser

/** One app of the feed: its package (to open it or find it in the store), name and icon URL. */
data class FeedApp(val packageName: String, val name: String, val iconUrl: String)
