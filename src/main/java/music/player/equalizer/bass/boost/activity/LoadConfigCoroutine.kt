/*
 * Suspends to fetch the app list from the feed loader.
 */
package music.player.equalizer.bass.boost.activity

import net.fenvaro.android.xmlparser.FeedLoader

internal suspend fun loadConfig() = FeedLoader.getAppList()
