/*
 * register links one listener to writes of the setting, setEnabled writes the setting, and show,
 * hide and unlock manage one window; all state is static, so there is one of each per process.
 */
package lyricwindow;

import android.content.Context;
import android.content.SharedPreferences;

import desktoplyric.DesktopLyricCallback;
import desktoplyric.DesktopLyricWindow;

/**
 * The desktop lyric setting and its window. The setting is key_desktop_lyrics in
 * preferences_settings, the value MusicService.setShowDesktopLyrics writes; register passes each
 * change of it to a listener. show, hide and unlock drive the one desktop lyric window.
 */
public final class SettingsObserver {
    private static final String PREFS_NAME = "preferences_settings";
    private static final String KEY_DESKTOP_LYRICS = "key_desktop_lyrics";

    public interface OnChangedListener {
        void onChanged(boolean show);
    }

    /**
     * Held here because SharedPreferences keeps its listeners only weakly.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Kept so the next register can unregister from the same preferences.
     */
    private static SharedPreferences preferences;
    private static DesktopLyricWindow window;

    private SettingsObserver() {
    }

    /**
     * From now on every write of the desktop lyric setting calls listener with the new value, on
     * the main thread. A second call replaces the first listener.
     */
    public static void register(Context context, OnChangedListener listener) {
        // Removing the old listener first keeps a second register from calling both listeners.
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferenceListener = (prefs, key) -> {
            // Other keys in the same file are ignored; a removed key reads as false.
            if (KEY_DESKTOP_LYRICS.equals(key)) {
                listener.onChanged(prefs.getBoolean(KEY_DESKTOP_LYRICS, false));
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /** Writes the desktop lyric setting, which the registered listener then hears. */
    public static void setEnabled(Context context, boolean show) {
        // apply stores the value in memory at once and writes the file in the background.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_DESKTOP_LYRICS, show).apply();
    }

    /**
     * Shows the desktop lyric window for callback, locked or not. A window already up for the
     * same callback only takes the lock state; one left from another callback is replaced.
     */
    public static void show(Context context, boolean locked, DesktopLyricCallback callback) {
        // A window from another callback is dismissed first, so at most one window exists.
        if (window != null && window.getCallback() != callback) {
            window.dismiss();
            window = null;
        }
        if (window == null) {
            window = new DesktopLyricWindow(context, callback);
        }
        // Called for a new or a kept window alike, so a repeated call only changes the lock state.
        window.show(locked);
    }

    public static void hide() {
        if (window != null) {
            // Cleared after dismissing, so the next show builds a new window, and hide or unlock
            // then do nothing.
            window.dismiss();
            window = null;
        }
    }

    /** Makes the window take touches and show its buttons again. */
    public static void unlock() {
        if (window != null) {
            window.setLocked(false);
        }
    }
}
