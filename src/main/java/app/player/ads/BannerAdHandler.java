package app.player.ads;

import app.music.AdHelper;

import android.app.Activity;
import android.view.ViewGroup;

import banner.BannerAdHost;

/**
 * Both calls pass false to AdHelper; the activity is forwarded only when showing the banner.
 */
public final class BannerAdHandler extends BannerAdHost {

    @Override
    public void hideBanner(Activity activity, ViewGroup viewGroup) {
        AdHelper.hideBanner(viewGroup, false, 2, null);
    }

    @Override
    public void showBanner(Activity activity, ViewGroup viewGroup) {
        AdHelper.showBanner$default(activity, viewGroup, false, 4, null);
    }
}
