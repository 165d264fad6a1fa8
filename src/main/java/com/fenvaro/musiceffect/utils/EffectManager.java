/*
 * Holds one set of audio effects for the whole app in a singleton guarded by its own lock. attach
 * rebuilds the equalizer, bass boost and virtualizer for a session from the stored values, and
 * getReverbId makes or reuses the reverb. setEnabled switches whatever exists, and release frees
 * it all. A field is null whenever its effect is not made, and every path below checks for that.
 */
package com.fenvaro.musiceffect.utils;

import android.content.Context;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import app.settings.EqualizerSettings;

import logging.AppLog;

import prefs.PreferenceStore;

/**
 * The equalizer, bass boost, virtualizer and preset reverb of the player, made from the settings
 * in PreferenceStore: the on/off switch, the band levels in millibels as a comma-separated list
 * ("300,0,-200"; bands past the list stay flat), the bass boost and virtualizer strengths (0 to
 * 1000) and the reverb preset (a PresetReverb.PRESET_* value, none by default). The switch turns
 * all four on or off together.
 */
public class EffectManager {
    private static final String KEY_ENABLED = "effect_enabled";
    private static final String KEY_BAND_LEVELS = "effect_band_levels";
    private static final String KEY_BASS_STRENGTH = "effect_bass_strength";
    private static final String KEY_VIRTUALIZER_STRENGTH = "effect_virtualizer_strength";
    private static final String KEY_REVERB_PRESET = "effect_reverb_preset";

    private static final EffectManager instance = new EffectManager();

    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb reverb;

    public static EffectManager getInstance() {
        return instance;
    }

    /**
     * enabledByDefault is the switch's state until one is saved. tenBandMode has the equalizer
     * show ten bands instead of five.
     */
    public void init(Context context, boolean enabledByDefault, boolean tenBandMode) {
        // Only an unsaved switch takes the default, so a user's choice survives later calls to
        // init.
        if (PreferenceStore.get(context, KEY_ENABLED, null) == null) {
            PreferenceStore.put(context, KEY_ENABLED, enabledByDefault);
        }
        EqualizerSettings.Companion.getInstance().setTenBandMode(tenBandMode);
    }

    /**
     * Saves the switch and turns the effects that exist on or off at once.
     */
    public synchronized void setEnabled(Context context, boolean enabled) {
        PreferenceStore.put(context, KEY_ENABLED, enabled);
        setEffectEnabled(equalizer, enabled);
        setEffectEnabled(bassBoost, enabled);
        setEffectEnabled(virtualizer, enabled);
        setEffectEnabled(reverb, enabled);
    }

    /**
     * Puts the equalizer, bass boost and virtualizer on an audio session, in place of any made
     * before. An effect the device lacks is left out.
     */
    public synchronized void attach(Context context, int audioSessionId) {
        // Freeing the old effects first keeps effects from an earlier session from staying alive.
        releaseSessionEffects();
        boolean enabled = isEnabled(context);
        // Each effect has its own try, so a device without one still gets the others. A failed
        // constructor leaves that field null, as releaseSessionEffects set it.
        try {
            // Priority 0 is the normal priority for an application's effect.
            equalizer = new Equalizer(0, audioSessionId);
            short[] range = equalizer.getBandLevelRange();
            String[] levels = ((String) PreferenceStore.get(context, KEY_BAND_LEVELS, "")).split(",");
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                // An empty entry, as in the middle of "300,,-200", also gives 0.
                int level = band < levels.length && !levels[band].trim().isEmpty() ? Integer.parseInt(levels[band].trim()) : 0;
                // Levels are clamped to the device's range: with a range of -1500 to 1500, a
                // stored 2000 is set as 1500.
                equalizer.setBandLevel(band, (short) Math.max(range[0], Math.min(range[1], level)));
            }
            equalizer.setEnabled(enabled);
        } catch (RuntimeException e) {
            AppLog.error(e);
        }
        try {
            bassBoost = new BassBoost(0, audioSessionId);
            // The stored value is a boxed Integer. It is unboxed to int and then narrowed to
            // short, which holds the whole 0 to 1000 range.
            bassBoost.setStrength((short) (int) PreferenceStore.get(context, KEY_BASS_STRENGTH, 0));
            bassBoost.setEnabled(enabled);
        } catch (RuntimeException e) {
            AppLog.error(e);
        }
        try {
            virtualizer = new Virtualizer(0, audioSessionId);
            virtualizer.setStrength((short) (int) PreferenceStore.get(context, KEY_VIRTUALIZER_STRENGTH, 0));
            virtualizer.setEnabled(enabled);
        } catch (RuntimeException e) {
            AppLog.error(e);
        }
    }

    /**
     * The id of the stored preset reverb, an aux effect on the output mix for a player to attach,
     * made on first call. 0, which detaches, when no preset is stored or the device has no reverb.
     */
    public synchronized int getReverbId(Context context) {
        // PRESET_NONE is a short, so it is widened to match the int that the store returns.
        int preset = (int) PreferenceStore.get(context, KEY_REVERB_PRESET, (int) PresetReverb.PRESET_NONE);
        if (preset == PresetReverb.PRESET_NONE) {
            // Choosing no preset also frees a reverb made earlier.
            releaseReverb();
            return 0;
        }
        try {
            // Made once and reused; later calls only change its preset and its enabled state.
            if (reverb == null) {
                reverb = new PresetReverb(0, 0);
            }
            reverb.setPreset((short) preset);
            reverb.setEnabled(isEnabled(context));
            return reverb.getId();
        } catch (RuntimeException e) {
            AppLog.error(e);
            // A failure returns 0, so the caller detaches rather than attaching a broken id.
            return 0;
        }
    }

    /**
     * Frees every effect; attach and getReverbId make them again.
     */
    public synchronized void release() {
        releaseSessionEffects();
        releaseReverb();
    }

    private boolean isEnabled(Context context) {
        // The default false only applies when init never ran, because init saves a value first.
        return (boolean) PreferenceStore.get(context, KEY_ENABLED, false);
    }

    private void releaseSessionEffects() {
        release(equalizer);
        release(bassBoost);
        release(virtualizer);
        // Nulled after release, so setEnabled and the next release skip effects that are already
        // freed.
        equalizer = null;
        bassBoost = null;
        virtualizer = null;
    }

    private void releaseReverb() {
        release(reverb);
        reverb = null;
    }

    private static void release(AudioEffect effect) {
        if (effect != null) {
            effect.release();
        }
    }

    private static void setEffectEnabled(AudioEffect effect, boolean enabled) {
        if (effect != null) {
            try {
                // A failure on one effect is logged, and the rest are still switched.
                effect.setEnabled(enabled);
            } catch (IllegalStateException e) {
                AppLog.error(e);
            }
        }
    }
}
