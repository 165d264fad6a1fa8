package music.player.equalizer.bass.boost.activity

import ads.AdManager
import listener.MediaListListener
import net.fenvaro.android.xmlparser.FeedLoader
import utils.PlayerAdManager

internal suspend fun HomeActivity.loadMediaList() {
    reloadLibrary()
    FeedLoader.loadXml(this, "/MediaAppList.xml")
    // On success the container is cleared first so the native ad replaces any earlier views.
    // Errors are ignored.
    FeedLoader.setListener(this, object : MediaListListener {
        override fun onSuccess() {
            binding.fragmentContainer.removeAllViews()
            PlayerAdManager.showNativeAd(this@loadMediaList, binding.fragmentContainer, true)
        }

        override fun onError(error: String) {
        }
    })
    // Ads are initialised only when not already ready.
    if (!AdManager.isReady()) AdManager.init(this)
}
