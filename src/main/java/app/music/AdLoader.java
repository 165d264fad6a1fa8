/*
 * Declares the abstract contract for an ad backend: one-time init, a readiness query, loading and
 * showing of banner and native ads, per-activity resume and destroy hooks, and the layout used for
 * ad rows.
 */
package app.music;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class AdLoader {
    public abstract void destroyAd(Activity activity);

    public abstract int getAdItemLayout();

    public abstract void init(Context context);

    public abstract boolean isReady();

    public abstract void loadBanner(ViewGroup viewGroup, boolean z);

    public abstract void loadNativeAd(Activity activity, ViewGroup viewGroup);

    public abstract void resumeAd(Activity activity);

    public abstract void showAd(Activity activity, View view, boolean z);

    public abstract void showNativeAd(Activity activity, ViewGroup viewGroup, boolean z);
}
