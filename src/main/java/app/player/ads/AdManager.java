/*
 * Wraps app.music.AdManager behind one shared instance, and finishWithCallback resumes ads for an
 * activity and then runs the caller's callback.
 */
package app.player.ads;

import android.app.Activity;
import android.content.Context;

public final class AdManager {

    public static final AdManager instance = new AdManager();
    private AdManager() {}

    public interface AdCallback {
        void onComplete();
    }

    public final void init(final Context context) {
        app.music.AdManager.init(context);
    }
    public static final void finishWithCallback(Activity activity, AdCallback callback) {
        // If either argument is null, both resumeAd and the callback are skipped, so the caller is
        // never notified.
        if (callback == null || activity == null) {
            return;
        }
        app.music.AdManager.resumeAd(activity);
        callback.onComplete();
    }
    public final boolean isReady() {
        return app.music.AdManager.isReady();
    }
}
