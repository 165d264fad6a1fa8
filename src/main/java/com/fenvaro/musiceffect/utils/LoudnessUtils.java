/*
 * Keeps one LoudnessEnhancer in static state under the class lock. attach makes it for a session
 * and applies the stored loudness, setLoudness saves and applies a new value, and release frees
 * it.
 */
package com.fenvaro.musiceffect.utils;

import android.content.Context;
import android.media.audiofx.LoudnessEnhancer;

import logging.AppLog;

import prefs.PreferenceStore;

/**
 * The player's loudness boost: a LoudnessEnhancer on its audio session. The loudness is stored
 * in PreferenceStore in steps of 10 mB of gain, so 30 raises the sound by 3 dB; 0 turns the
 * enhancer off. It does not follow EffectManager's switch.
 */
public final class LoudnessUtils {
    private static final String KEY_LOUDNESS = "effect_loudness";
    private static final int GAIN_STEP_MB = 10;

    private static LoudnessEnhancer enhancer;

    private LoudnessUtils() {
    }

    /**
     * Saves the loudness and applies it to the enhancer, if there is one.
     */
    public static synchronized void setLoudness(Context context, int loudness) {
        PreferenceStore.put(context, KEY_LOUDNESS, loudness);
        // With no enhancer yet the value is only stored, and the next attach applies it.
        apply(loudness);
    }

    /**
     * Puts the enhancer on an audio session, in place of any made before, at the stored loudness.
     */
    public static synchronized void attach(Context context, int audioSessionId) {
        release();
        try {
            enhancer = new LoudnessEnhancer(audioSessionId);
        } catch (RuntimeException e) {
            // The device has no loudness enhancer.
            AppLog.error(e);
            // enhancer stays null here, so apply and release do nothing until a later attach
            // works.
            return;
        }
        apply((int) PreferenceStore.get(context, KEY_LOUDNESS, 0));
    }

    public static synchronized void release() {
        if (enhancer != null) {
            enhancer.release();
            enhancer = null;
        }
    }

    private static void apply(int loudness) {
        if (enhancer == null) {
            return;
        }
        try {
            // A loudness of 50 becomes a target gain of 500 mB, that is 5 dB.
            enhancer.setTargetGain(loudness * GAIN_STEP_MB);
            // A loudness of zero or below switches the enhancer off, whatever gain was set.
            enhancer.setEnabled(loudness > 0);
        } catch (RuntimeException e) {
            AppLog.error(e);
        }
    }
}
