package app.music;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Singleton bridge between the UI layer and the player module. The player
 * module installs a {@link PlayerBridge} via {@link #setLoader}, and the rest
 * of the app then talks to it through {@link #instance}. Without a loader,
 * the app checks fall back to comparing the package name.
 */
public final class PlayerFacade {

    /**
     * Static, so every user of the singleton shares the same bridge. Passing null clears it.
     */
    private static PlayerBridge loader;

    public static final PlayerFacade instance = new PlayerFacade();

    private PlayerFacade() {
    }

    public final void showSelect(Fragment fragment, List selectList, boolean shuffle) {
        // The bridge is read once into a local, so a concurrent setLoader cannot swap it between
        // the null check and the call.
        PlayerBridge bridge = loader;
        if (bridge != null) {
            // Without a bridge, this does nothing.
            bridge.showSelect(fragment, selectList, shuffle);
        }
    }

    public final void setLoader(PlayerBridge playerBridge) {
        loader = playerBridge;
    }

    public final boolean isBassBoostApp(Context context) {
        PlayerBridge bridge = loader;
        if (bridge != null) {
            return bridge.isBassBoostApp();
        }
        // The context is dereferenced only on this fallback path, so it may be null while a bridge
        // is installed.
        return "audioplayer.musicplayer.bassboost".equals(context.getPackageName());
    }

    public final boolean isAudioApp(Context context) {
        PlayerBridge bridge = loader;
        if (bridge != null) {
            return bridge.isAudioApp();
        }
        return "musicplayer.audio".equals(context.getPackageName());
    }

    public final boolean isEqApp(Context context) {
        PlayerBridge bridge = loader;
        if (bridge != null) {
            return bridge.isEqApp();
        }
        return "musicplayer.eq.mp3player".equals(context.getPackageName());
    }

    public final void openPlayer(Activity activity) {
        PlayerBridge bridge = loader;
        if (bridge != null) {
            // Does nothing until setLoader has been called with a bridge.
            bridge.openPlayer(activity);
        }
    }
}
