/*
 * Callers pass the activity and the container; each subclass decides how the banner is shown or
 * hidden in it.
 */
package banner;

import android.app.Activity;
import android.view.ViewGroup;

/** Shows and hides the banner in a screen's ad container for a module that has no ads of its own. */
public abstract class BannerAdHost {
    public abstract void hideBanner(Activity activity, ViewGroup viewGroup);

    public abstract void showBanner(Activity activity, ViewGroup viewGroup);
}
