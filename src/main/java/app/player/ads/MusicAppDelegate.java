/*
 * Serves the image module's host callbacks: a theme colour, banner and interstitial calls
 * forwarded to AdManager, and opening the main activity. openMainActivity starts a background
 * thread that reloads local songs into the application's song lists. That thread then broadcasts
 * library-changed, refresh and local-music-updated actions. Meanwhile the main activity is
 * launched on the calling thread without waiting for the reload.
 */
package app.player.ads;

import adevent.AdEvent;

import app.image.ImageHostCallback;
import app.music.AdManager;
import app.music.IntentHelper;
import app.music.MusicRepository;
import app.music.PlaylistActions;
import app.music.ScreenUtils;
import app.player.ColorIds;
import app.player.MusicApplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.fenvaro.musiclib.service.MusicService;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import logging.AppLog;

public final class MusicAppDelegate implements ImageHostCallback {

    @Override
    public int getThemeColor(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Tablets use the colorBackground resource; other devices take the value straight from the
        // application's getAccentColor().
        return ScreenUtils.INSTANCE.isTablet(context) ? androidx.core.content.ContextCompat.getColor(context, ColorIds.colorBackground) : MusicApplication.getInstance().getAccentColor();
    }

    @Override
    public void openMainActivity(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        (new Thread(() -> refreshLocalLibrary(), "updateLocalMusicThread")).start();

        // The library refresh runs alongside this launch, so the activity may start before the
        // lists are reloaded. Any exception from building or starting the intent is printed and
        // swallowed.
        try {
            IntentHelper.Companion companion = IntentHelper.Companion;
            Class<?> mainActivity = MusicApplication.getInstance().getActivityClass();
            Intrinsics.checkNotNullExpressionValue(mainActivity, "getMainActivity(...)");
            Intent intent = companion.newIntent(activity, mainActivity);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void hideBanner(Activity activity, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        // Mask 2 leaves loadBanner's second argument at AdManager's default, so the false passed
        // here is ignored.
        AdManager.loadBanner$default(viewGroup, false, 2, null);
    }
    @Override
    public void showBanner(Activity activity, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(viewGroup, "viewGroup");
        // Mask 4 likewise ignores the false third argument of showNativeAd.
        AdManager.showNativeAd$default(activity, viewGroup, false, 4, null);
    }

    @Override
    public void showInterstitialAd(Activity activity, AdEvent adEvent) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(adEvent, "adEvent");
        AdManager.resumeAd(activity);
        // onFinished is called as soon as resumeAd returns.
        adEvent.onFinished();
    }

    // Reloads the local songs into the application's lists and notifies the player UI.
    private static final void refreshLocalLibrary() {
        MusicApplication application = MusicApplication.getInstance();
        // If no application instance exists, nothing is reloaded and no broadcast is sent.
        if (application != null) {

            List songs = MusicRepository.Companion.getRecentlyAdded(application);
            AppLog.debug("addAll");
            // Recently added songs are appended to the existing full list, not swapped in; the two
            // lists below are then rebuilt from that whole list.
            application.musicQueue.getAllSongs().addAll(songs);
            List current = application.shuffledPlaylist;
            // Each list is cleared and refilled only if it is non-null, so any list that exists
            // ends up with the same contents as getAllSongs().
            if (current != null) {
                current.clear();
                List loaded = application.musicQueue.getAllSongs();
                Intrinsics.checkNotNullExpressionValue(loaded, "getList(...)");
                current.addAll(loaded);
            }

            current = application.playlist;
            if (current != null) {
                current.clear();
                List loaded = application.musicQueue.getAllSongs();
                Intrinsics.checkNotNullExpressionValue(loaded, "getList(...)");
                current.addAll(loaded);
            }

            if (MusicService.getInstance() != null) {
                // mLastMusic is cleared only when a service instance exists.
                MusicService.getInstance().mLastMusic = null;
            }

            // Broadcasts go out in order: library changed, refresh, local music updated. An
            // exception stops the remaining broadcasts and is printed.
            try {
                IntentHelper.Companion companion = IntentHelper.Companion;

                PlaylistActions actions = PlaylistActions.of(application);
                Intent intent = companion.newActionIntent(application, actions.getLibraryChangedAction());
                application.sendBroadcast(intent);
                actions = PlaylistActions.of(application);
                intent = companion.newActionIntent(application, actions.getRefreshAction());
                application.sendBroadcast(intent);
                actions = PlaylistActions.of(application);
                intent = companion.newActionIntent(application, actions.getLocalMusicUpdatedAction());
                application.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
