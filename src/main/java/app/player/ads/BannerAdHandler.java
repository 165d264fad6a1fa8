package app.player.ads;

import app.music.AdManager;

import android.app.Activity;
import android.view.ViewGroup;

import banner.BannerAdHost;

/**
 * Both calls leave isShow to AdManager's default, true; the activity is forwarded only when
 * showing the banner.
 */
public final class BannerAdHandler extends BannerAdHost {

    @Override
    public void hideBanner(Activity activity, ViewGroup viewGroup) {
        AdManager.loadBanner$default(viewGroup, false, 2, null);
    }

    @Override
    public void showBanner(Activity activity, ViewGroup viewGroup) {
        AdManager.showNativeAd$default(activity, viewGroup, false, 4, null);
    }
}
