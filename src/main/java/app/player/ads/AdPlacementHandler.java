package app.player.ads;

import app.music.AdHelper;

import android.app.Activity;
import android.view.ViewGroup;

import placement.AdPlacement;

/**
 * Forwards each placement call to AdHelper; loadBanner drops the activity, while the other two
 * pass it on.
 */
public final class AdPlacementHandler extends AdPlacement {

    @Override
    public void loadBanner(Activity activity, ViewGroup viewGroup, boolean enabled) {
        AdHelper.loadBanner(viewGroup, enabled);
    }

    @Override
    public void destroyAds(Activity activity) {
        AdHelper.destroyAd(activity);
    }

    @Override
    public void showNativeAd(Activity activity, ViewGroup viewGroup, boolean enabled) {
        AdHelper.showNativeAd(activity, viewGroup, enabled);
    }
}
