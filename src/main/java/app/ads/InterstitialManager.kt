package app.ads

import adbase.BaseAdManager
import adlisteners.AdLoadedCallback
import adlisteners.AdShowListener
import adregistry.AdRegistry
import android.app.Activity
import android.app.Application
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Base for interstitial ad managers. Holds the loaded interstitial, shows it
 * and notifies the listeners registered in [AdRegistry] when one is loaded.
 */
abstract class InterstitialManager : BaseAdManager() {

    private var interstitialAd: InterstitialAd? = null

    /** Returns [getAdString] for the application context, or an empty string when there is none. */
    protected fun getCachedString(context: Context, index: Int, fallback: Int): String =
        if (context.applicationContext is Application) {
            // If the application context is not an Application, the result is "" rather than a
            // stored string.
            getAdString(context.applicationContext as Application, index, fallback)
        } else ""

    /** True when an interstitial is loaded and ready to show. */
    override val isReady get() = (interstitialAd != null)

    /** Assigns the ad and passes a loaded one to the listeners of [AdRegistry]. */
    protected fun setInterstitial(v: InterstitialAd?) {
        interstitialAd = v
        if (v != null)
            // Listeners hear only about loaded ads; clearing to null notifies no one.
            AdRegistry.getInstance().interstitialListeners.forEach {
                it(v)
            }
    }

    /** Clears loading state and the loaded interstitial. */
    override fun clear() {
        setLoading(false)
        setInterstitial(null)
    }

    /**
     * Shows the interstitial on [activity]; forwards shown/dismissed to [listener].
     * Returns true if an ad was there to show.
     */
    override fun show(activity: Activity, scenario: String, listener: AdShowListener?): Boolean {
        // When the application may not show ads, the loaded ad stays in place and is not shown.
        if (!canShowAds(activity.application)) return false
        var ret = false
        interstitialAd?.apply {
            show(activity)
            setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    // Dropping the ad after dismissal makes isReady false, so each loaded
                    // interstitial is shown at most once.
                    setInterstitial(null)
                    listener?.onAdClosed()
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    listener?.onAdShown()
                }

                // An ad that can't be shown (expired or used) is dropped and reported closed.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    setInterstitial(null)
                    listener?.onAdClosed()
                }
            })
            // True means show was called on a loaded ad, not that it actually appeared.
            ret = true
        }
        return ret
    }

    /**
     * Loads an ad unless [canShowAds] rejects the application;
     * optional [adLoadedCall] is invoked after load success.
     */
    override fun load(
        context: Context,
        id: Int,
        adLoadedCall: AdLoadedCallback?
    ) {
        // If the application context is not an Application, the canShowAds check is skipped and
        // loading still goes ahead.
        if (context.applicationContext is Application)
            if (!canShowAds(context.applicationContext as Application)) return
        loadAd(context, id, adLoadedCall)
    }

    /** Loads an interstitial for [adUnitId]; reports failures to [failedBlock]. */
    override fun requestAd(
        context: Context,
        adUnitId: String,
        adLoadedCall: AdLoadedCallback?,
        failedBlock: (msg: String) -> Unit
    ) {
        InterstitialAd.load(context, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                // The failure is passed on only as the error's text.
                failedBlock.invoke(loadAdError.toString())
            }

            override fun onAdLoaded(interstitial: InterstitialAd) {
                super.onAdLoaded(interstitial)
                setInterstitial(interstitial)
                // The ad is stored before loading is marked finished, so isReady is already true
                // when the loading flag clears.
                setLoading(false)
                adLoadedCall?.onLoaded(Unit)
            }
        })
    }
}
