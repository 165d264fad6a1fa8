/*
 * Adapts the sound effect library's ad loader hooks to AdManager: destroyAds passes the container
 * to AdManager.loadBanner with true, and showBannerAds shows a native ad in the given layout.
 */
package com.fenvaro.musiclib.utils.OutAdsInterface

import android.app.Activity
import android.view.ViewGroup
import com.fenvaro.musiceffect.utils.SoundEffectLibrary
import app.music.AdManager

class SoundEffectAdLoader : SoundEffectLibrary.AbsAdLoader() {
    override fun destroyAds(activity: Activity, viewGroup: ViewGroup) {
        AdManager.loadBanner(viewGroup, true)
    }

    override fun showBannerAds(activity: Activity, adLayout: ViewGroup) {
        AdManager.showNativeAd(activity, adLayout, true)
    }
}
