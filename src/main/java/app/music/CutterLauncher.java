package app.music;

import android.app.Activity;

import model.Song;
import app.player.MusicApplication;
import app.player.ads.AdManager;

import com.fenvaro.basscutter.CutterActivity;

public abstract class CutterLauncher {
    /**
     * A null activity or song does nothing. The broadcast is sent first and reaches only this app,
     * and the cutter opens only after AdManager reports completion.
     */
    public static final void launchCutter(final Activity activity, final Song song) {
        if (activity == null || song == null) {
            return;
        }
        activity.sendBroadcast(IntentHelper.newActionIntent(activity, PlaylistActions.of(MusicApplication.getInstance()).getCloseSettingsAction()));
        AdManager.finishWithCallback(activity, new AdManager.AdCallback() {
            @Override
            public void onComplete() {
                CutterActivity.Companion.start(activity, song.getTitle(), song.getPath());
            }
        });
    }
}
