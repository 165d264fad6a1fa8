/*
 * Abstract hooks, each given the activity: load a banner or a native ad into a container with an
 * enabled flag, or destroy the ads.
 */
package placement;

import android.app.Activity;
import android.view.ViewGroup;

/** Where the ad module places banners and native ads; the app registers one through app.ads.AdManager. */
public abstract class AdPlacement {
    public abstract void loadBanner(Activity activity, ViewGroup viewGroup, boolean enabled);

    public abstract void destroyAds(Activity activity);

    public abstract void showNativeAd(Activity activity, ViewGroup viewGroup, boolean enabled);
}
