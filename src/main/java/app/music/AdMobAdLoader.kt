/*
 * Backs the ad layer with AdMob medium-rectangle views and one interstitial. Every view that load
 * makes is tracked in adViews. remove takes a view out again when its load fails, its container is
 * cleared or its activity is destroyed. clear runs before each load, so a container holds at most
 * one tracked view. The interstitial loads on init and loads again after each show in resumeAd.
 */
package app.music

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.ads.InterstitialManager
import app.player.LayoutIds
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import res.R

/**
 * The app's ad back end over AdMob: the screens' ad places (native slots, banners, the lists' ad
 * rows) get a medium rectangle ad view, taken out again when no ad fills it or the screen lets the
 * place go (loadBanner, which its callers use on hiding and closing); one interstitial is kept
 * loaded and shown on the ad layer's resume turn.
 */
class AdMobAdLoader : AdLoader() {
    private val interstitial = object : InterstitialManager() {}
    private val adViews = ArrayList<AdView>()

    /** Loads on the main looper's next turn: screens call init from their constructor, before they have a context. */
    override fun init(context: Context) {
        Handler(Looper.getMainLooper()).post { interstitial.load(context, R.string.ad_unit_interstitial, null) }
    }

    override fun isReady() = interstitial.isReady

    override fun getAdItemLayout() = LayoutIds.adBannerItem

    override fun loadBanner(viewGroup: ViewGroup, z: Boolean) = clear(viewGroup)

    override fun loadNativeAd(activity: Activity, viewGroup: ViewGroup) = showNativeAd(activity, viewGroup, true)

    override fun showNativeAd(activity: Activity, viewGroup: ViewGroup, z: Boolean) = load(viewGroup, z)

    override fun showAd(activity: Activity, view: View, z: Boolean) {
        if (view is ViewGroup) load(view, z)
    }

    /** Shows the loaded interstitial, and loads the next. */
    override fun resumeAd(activity: Activity) {
        interstitial.show(activity, activity.javaClass.simpleName, null)
        init(activity)
    }

    override fun destroyAd(activity: Activity) {
        // filter copies the matching views first, so remove can take them out of adViews during
        // the loop. A view matches when its context is this very activity.
        for (adView in adViews.filter { it.context === activity }) remove(adView)
    }

    private fun load(container: ViewGroup, isShow: Boolean) {
        // With isShow false nothing happens, not even a clear, so an ad already in the container
        // stays.
        if (!isShow) return
        clear(container)
        val adView = AdView(container.context)
        adView.setAdUnitId(container.context.getString(R.string.ad_unit_native))
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE)
        adView.setAdListener(object : AdListener() {
            // A failed load takes the view out of its container and out of the list, leaving the
            // place empty.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) = remove(adView)
        })
        container.addView(adView)
        adViews.add(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    private fun clear(container: ViewGroup) {
        for (adView in adViews.filter { it.parent === container }) remove(adView)
    }

    /**
     * The view is destroyed before it is detached; the as? cast skips detaching when the view has
     * no ViewGroup parent.
     */
    private fun remove(adView: AdView) {
        adView.destroy()
        (adView.parent as? ViewGroup)?.removeView(adView)
        adViews.remove(adView)
    }
}
