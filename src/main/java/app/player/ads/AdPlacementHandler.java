package app.player.ads;

import app.music.AdManager;

import android.app.Activity;
import android.view.ViewGroup;

import placement.AdPlacement;

/**
 * Forwards each placement call to AdManager; loadBanner drops the activity, while the other two
 * pass it on.
 */
public final class AdPlacementHandler extends AdPlacement {

    @Override
    public void loadBanner(Activity activity, ViewGroup viewGroup, boolean enabled) {
        AdManager.loadBanner(viewGroup, enabled);
    }

    @Override
    public void destroyAds(Activity activity) {
        AdManager.destroyAd(activity);
    }

    @Override
    public void showNativeAd(Activity activity, ViewGroup viewGroup, boolean enabled) {
        AdManager.showNativeAd(activity, viewGroup, enabled);
    }
}
