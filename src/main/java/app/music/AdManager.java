/*
 * Holds one static AdLoader and forwards every ad call to it, so callers never need to check
 * whether an ad backend exists. setAdLoader must run before init or any load or show call,
 * otherwise those calls are skipped without any error. The $default variants set an omitted
 * boolean to true when the matching bit of their mask is set.
 */
package app.music;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.player.LayoutIds;

public final class AdManager {
    /**
     * Null until setAdLoader runs. Before that every call does nothing, isReady reports false, and
     * the ad row layout is LayoutIds.adBannerItem.
     */
    private static app.music.AdLoader adLoader;
    public static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    /**
     * Replaces any earlier loader. A null argument throws from the parameter check rather than
     * clearing the field.
     */
    public static final void setAdLoader(app.music.AdLoader adLoader2) {
        Intrinsics.checkNotNullParameter(adLoader2, "adLoader");
        adLoader = adLoader2;
    }

    public static final void init(Context context) {
        app.music.AdLoader adLoader2 = adLoader;
        if (adLoader2 != null) {
            adLoader2.init(context);
        }
    }

    public static final void loadBanner(ViewGroup viewGroup, boolean isShow) {
        app.music.AdLoader adLoader2 = adLoader;
        if (adLoader2 != null) {
            adLoader2.loadBanner(viewGroup, isShow);
        }
    }

    /**
     * Bit 2 of the mask marks the second parameter as omitted. For example, a mask of 2 turns any
     * passed z into true, while a mask of 0 keeps z as given.
     */
    public static void loadBanner$default(ViewGroup viewGroup, boolean z, int i, Object obj) {
        if ((i & 2) != 0) {
            z = true;
        }
        loadBanner(viewGroup, z);
    }

    public static final int getAdItemLayout() {
        app.music.AdLoader adLoader2 = adLoader;
        return adLoader2 != null ? adLoader2.getAdItemLayout() : LayoutIds.adBannerItem;
    }

    /**
     * Reports false when no loader is set, so callers treat a missing backend the same as an ad
     * that is not ready.
     */
    public static final boolean isReady() {
        app.music.AdLoader adLoader2 = adLoader;
        if (adLoader2 != null) {
            return adLoader2.isReady();
        }
        return false;
    }

    public static final void showAd(Activity activity, View view, boolean isShow) {
        app.music.AdLoader adLoader2 = adLoader;
        if (adLoader2 != null) {
            adLoader2.showAd(activity, view, isShow);
        }
    }

    public static final void loadNativeAd(Activity activity, ViewGroup container) {
        app.music.AdLoader adLoader2 = adLoader;
        if (adLoader2 != null) {
            adLoader2.loadNativeAd(activity, container);
        }
    }

    public static final void destroyAd(Activity activity) {
        app.music.AdLoader adLoader2 = adLoader;
        if (adLoader2 != null) {
            adLoader2.destroyAd(activity);
        }
    }

    public static final void showNativeAd(Activity activity, ViewGroup container, boolean isShow) {
        app.music.AdLoader adLoader2 = adLoader;
        if (adLoader2 != null) {
            adLoader2.showNativeAd(activity, container, isShow);
        }
    }

    /**
     * Bit 4 marks the third parameter as omitted, so a mask of 4 forces isShow to true before
     * forwarding.
     */
    public static void showNativeAd$default(Activity activity, ViewGroup viewGroup, boolean z, int i, Object obj) {
        if ((i & 4) != 0) {
            z = true;
        }
        showNativeAd(activity, viewGroup, z);
    }

    public static final void resumeAd(Activity activity) {
        app.music.AdLoader adLoader2 = adLoader;
        if (adLoader2 != null) {
            adLoader2.resumeAd(activity);
        }
    }
}
