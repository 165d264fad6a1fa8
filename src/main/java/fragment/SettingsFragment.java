/*
 * Inflates the settings layout and binds each control to its stored value. The stored setting sets
 * each control's starting state, and every change is written back at once. The lock screen switch
 * writes key_lock_screen directly, the desktop lyrics switch goes through SettingsObserver, and
 * the plain switches go through bindSwitch. The sensitivity seek bar stores a fraction in tenths
 * and announces the change to the service by broadcast.
 */
package fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import app.music.IntentHelper;
import app.music.LyricWindowSettings;
import app.music.PlaylistActions;
import app.player.MusicApplication;
import lyricwindow.SettingsObserver;
import prefs.PreferenceStore;
import res.R;

/**
 * The settings list of SettingActivity. Each control writes the key the player reads: the lock
 * screen and desktop lyric switches in LyricWindowSettings' file, the rest in PreferenceStore. A
 * value the running service keeps is followed by the event it listens for.
 */
public class SettingsFragment extends Fragment {
    /**
     * The sensitivity bar has ten steps of one tenth each, so the stored value runs from 0.1 to
     * 1.0.
     */
    private static final int SENSITIVITY_STEPS = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        Context context = inflater.getContext();

        CompoundButton lockScreen = view.findViewById(R.id.settingLockScreen);
        // The state is read through LyricWindowSettings but written directly, so the file name and
        // key here must match the ones it reads.
        lockScreen.setChecked(LyricWindowSettings.isLockScreenAllowed(context));
        lockScreen.setOnCheckedChangeListener((button, checked) -> context
                .getSharedPreferences("preferences_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("key_lock_screen", checked).apply());

        CompoundButton desktopLyrics = view.findViewById(R.id.settingDesktopLyrics);
        desktopLyrics.setChecked(LyricWindowSettings.isShown(context));
        // MusicApplication hears this write and shows or removes the window.
        desktopLyrics.setOnCheckedChangeListener((button, checked) -> SettingsObserver.setEnabled(context, checked));

        // Insert play and pull-out pause default to on, and cut songs to off. Only cut songs also
        // sends an action when it changes.
        bindSwitch(view, R.id.settingInsertPlay, "key_insert_play", true, null);
        bindSwitch(view, R.id.settingPulloutPause, "key_pullout_pause", true, null);
        bindSwitch(view, R.id.settingCutSongs, "key_cut_songs", false,
                PlaylistActions.of(MusicApplication.getInstance()).getCutSongsAction());

        SeekBar sensitivity = view.findViewById(R.id.settingSensitivity);
        sensitivity.setMax(SENSITIVITY_STEPS);
        // The stored value is read as a float with a default of 0.8, which starts the bar at
        // round(0.8 * 10) = 8.
        float value = (float) PreferenceStore.get(context, "key_sensitivity_adjustment", 0.8f);
        sensitivity.setProgress(Math.round(value * SENSITIVITY_STEPS));
        sensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            /** A zero would make every shake count, so the lowest step is one. */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing at step 7 stores 0.7, and releasing at 0 stores 0.1.
                float chosen = Math.max(1, seekBar.getProgress()) / (float) SENSITIVITY_STEPS;
                PreferenceStore.put(context, "key_sensitivity_adjustment", chosen);
                // The broadcast is sent after the write, so the new value is already stored when
                // the action goes out.
                context.sendBroadcast(IntentHelper.newActionIntent(context,
                        PlaylistActions.of(MusicApplication.getInstance()).getSensitivityAction()));
            }
        });
        return view;
    }

    /** A switch over a PreferenceStore key; with an action, the service hears of each change. */
    private void bindSwitch(View root, int id, String key, boolean def, String action) {
        CompoundButton button = root.findViewById(id);
        Context context = root.getContext();
        // The key is read as a boolean. When it is absent, def sets the starting state.
        button.setChecked((boolean) PreferenceStore.get(context, key, def));
        button.setOnCheckedChangeListener((b, checked) -> {
            PreferenceStore.put(context, key, checked);
            // Switches bound without an action only store the value; nothing is broadcast for
            // them.
            if (action != null) {
                context.sendBroadcast(IntentHelper.newActionIntent(context, action));
            }
        });
    }
}
