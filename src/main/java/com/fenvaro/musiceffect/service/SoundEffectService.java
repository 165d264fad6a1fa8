/*
 * Wires the subclass's player to EffectManager and LoudnessUtils. initEffect builds the session
 * effects, initLoudness builds the enhancer, and resetReverb hands the reverb id to the player
 * through effect_attachAuxEffect. restartAudioEffect runs all three in that order, and onDestroy
 * frees what they made.
 */
package com.fenvaro.musiceffect.service;

import androidx.media.MediaBrowserServiceCompat;

import com.fenvaro.musiceffect.utils.EffectManager;
import com.fenvaro.musiceffect.utils.LoudnessUtils;

import logging.AppLog;

/**
 * A media browser service whose player carries the sound effects: the equalizer, bass boost and
 * virtualizer and the loudness enhancer sit on the player's audio session, and the preset reverb
 * is an aux effect attached to the player. The subclass owns the player and lends it through the
 * effect_* methods.
 */
public abstract class SoundEffectService extends MediaBrowserServiceCompat {
    /**
     * Whether the preset reverb is attached, as the last initEffect asked.
     */
    private boolean withReverb;

    /**
     * Attaches the aux effect with this id to the player; 0 detaches it.
     */
    public abstract void effect_attachAuxEffect(int effectId);

    /**
     * The player's audio session id, or 0 while there is no player.
     */
    public abstract int effect_getSessionId();

    /**
     * Tells outside equalizers about the player's audio session.
     */
    public abstract void sendEqBroadcast();

    /**
     * Puts the effects on the player's audio session with the stored settings. reset drops the
     * effects first so they are made anew; withReverb has resetReverb attach the preset reverb.
     */
    public void initEffect(boolean reset, boolean withReverb) {
        if (reset) {
            // release also frees the reverb, so after a reset only resetReverb brings it back.
            EffectManager.getInstance().release();
        }
        // Saved before the effects are made, so a later restartAudioEffect or resetReverb keeps
        // the caller's choice.
        this.withReverb = withReverb;
        EffectManager.getInstance().attach(this, effect_getSessionId());
        // Sent after attach, once the session carries the new effects.
        sendEqBroadcast();
    }

    /**
     * Puts the loudness enhancer on the player's audio session at the stored loudness.
     */
    public void initLoudness() {
        LoudnessUtils.attach(this, effect_getSessionId());
    }

    /**
     * Makes every effect anew, as after the audio output changed, and attaches the reverb again.
     */
    public void restartAudioEffect() {
        // initEffect with reset frees the reverb along with the rest, which is why resetReverb
        // runs last here.
        initEffect(true, withReverb);
        initLoudness();
        resetReverb();
    }

    /**
     * Attaches the preset reverb to the player again. A player loses its aux effect with each new
     * data source, so this follows every change of track. With no reverb stored the player's aux
     * effect is detached.
     */
    public void resetReverb() {
        // When initEffect last asked for no reverb, the player's aux effect is left as it is, not
        // detached.
        if (!withReverb) {
            return;
        }
        try {
            effect_attachAuxEffect(EffectManager.getInstance().getReverbId(this));
        } catch (IllegalStateException e) {
            // The player holds no data source yet; the next track change attaches it.
            AppLog.error(e);
        }
    }

    @Override
    public void onDestroy() {
        // The effects live in static state outside the service, so they are freed here before the
        // service goes.
        EffectManager.getInstance().release();
        LoudnessUtils.release();
        super.onDestroy();
    }
}
