/*
 * Holds the shared request guard for the full-screen ad managers. Subclasses provide isReady,
 * requestAd, load and show. loadAd checks the guard, sets it, then turns the string resource id
 * into an ad unit id and hands it to requestAd. The failure lambda clears the guard so a later
 * loadAd can try again.
 */
package adbase

import adlisteners.AdLoadedCallback
import adlisteners.AdShowListener
import android.app.Activity
import android.app.Application
import android.content.Context
import consent.ConsentManager

/** Base of the full-screen ad managers: one request at a time, ad unit ids, the consent check. */
abstract class BaseAdManager {
    /**
     * True while a request is in flight. It is read only by loadAd.
     */
    private var loading = false

    abstract val isReady: Boolean

    abstract fun clear()

    abstract fun show(activity: Activity, scenario: String, listener: AdShowListener?): Boolean

    abstract fun load(context: Context, id: Int, adLoadedCall: AdLoadedCallback?)

    abstract fun requestAd(
        context: Context,
        adUnitId: String,
        adLoadedCall: AdLoadedCallback?,
        failedBlock: (msg: String) -> Unit
    )

    protected fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /** The ad string stored under [index] (a cached ad unit id), else string resource [fallback]. */
    protected fun getAdString(application: Application, index: Int, fallback: Int): String =
        application.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getString("ad_string_$index", null)
            ?: application.getString(fallback)

    /** Ads are shown only once the user's consent allows requesting them. */
    protected fun canShowAds(application: Application) = ConsentManager.getInstance(application).canRequestAds()

    /** Requests an ad for the unit id in string resource [id] unless one is loading or loaded. */
    protected fun loadAd(context: Context, id: Int, adLoadedCall: AdLoadedCallback?) {
        // Skips the request while one is pending or an ad is already loaded, so repeated calls do
        // not start duplicate requests.
        if (loading || isReady) return
        setLoading(true)
        // The lambda is the failure path: it clears loading, and the message is ignored.
        requestAd(context, context.getString(id), adLoadedCall) { setLoading(false) }
    }
}
