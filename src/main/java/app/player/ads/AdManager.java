package app.player.ads;

import app.music.AdHelper;

import android.app.Activity;
import android.content.Context;

public final class AdManager {

    public static final AdManager instance = new AdManager();
    private AdManager() {}

    public interface AdCallback {
        void onComplete();
    }

    public final void init(final Context context) {
        AdHelper.init(context);
    }
    /**
     * Returns without calling back if either argument is null; ads are resumed before the callback
     * runs.
     */
    public static final void finishWithCallback(Activity activity, AdCallback callback) {
        if (callback == null || activity == null) {
            return;
        }
        AdHelper.resumeAd(activity);
        callback.onComplete();
    }
    public final boolean isReady() {
        return AdHelper.isReady();
    }
}
