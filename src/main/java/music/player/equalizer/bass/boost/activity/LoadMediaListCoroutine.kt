/*
 * Reloads the library, then starts loading the media app list from XML. Once that load succeeds,
 * it replaces the fragment container's views with a native ad.
 */
package music.player.equalizer.bass.boost.activity

import app.player.ads.AdManager
import listener.MediaListListener
import net.fenvaro.android.xmlparser.FeedLoader
import app.music.AdManager as PlayerAdManager

internal suspend fun HomeActivity.loadMediaList() {
    reloadLibrary()
    FeedLoader.loadXml(this, "/MediaAppList.xml")
    FeedLoader.setListener(this, object : MediaListListener {
        override fun onSuccess() {
            binding.fragmentContainer.removeAllViews()
            PlayerAdManager.showNativeAd(this@loadMediaList, binding.fragmentContainer, true)
        }

        override fun onError(error: String) {
        }
    })
    // Initialises the ad manager only when it is not ready, so repeated calls skip setup.
    if (!AdManager.instance.isReady()) AdManager.instance.init(this)
}
