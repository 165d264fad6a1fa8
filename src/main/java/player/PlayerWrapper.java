/*
 * Wraps a single MediaPlayer for the playback service and passes most calls straight through. It
 * also tracks the speed and pitch it last built params for. speedParams and pitchParams each
 * record one value and return PlaybackParams that pair it with the stored other one; the caller
 * then applies them through setPlaybackParams. isPlaying swallows the state error so that pause
 * can run in any state, and reset returns both stored values to 1 along with the player.
 */
package player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import java.io.IOException;

/**
 * The playback service's MediaPlayer, with the speed and pitch it was last given. PlaybackParams
 * carry both at once, so new params for a speed keep the pitch and new params for a pitch keep
 * the speed. A reset brings both back to 1, as it does for the player.
 */
public class PlayerWrapper {
    /**
     * Told when a track plays to its end and when the player fails.
     */
    public interface PlayerListener extends MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    }

    /**
     * Told once the player has paused.
     */
    public interface PlayCallback {
        void onComplete();
    }

    /**
     * Created with the wrapper and never replaced; after release, the wrapper has no player to use
     * again.
     */
    private final MediaPlayer player = new MediaPlayer();
    private float speed = 1.0f;
    private float pitch = 1.0f;

    public void init(PlayerListener listener) {
        // One listener hears both the end of a track and the player's errors.
        player.setOnCompletionListener(listener);
        player.setOnErrorListener(listener);
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    public void setAudioAttributes(AudioAttributes attributes) {
        player.setAudioAttributes(attributes);
    }

    public void prepare() throws IOException {
        player.prepare();
    }

    public void start() {
        player.start();
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        // The player returns to the idle state and needs a data source and prepare before it can
        // play again.
        player.reset();
        speed = 1.0f;
        pitch = 1.0f;
    }

    public void release() {
        player.release();
    }

    /**
     * False also once the player is released.
     */
    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Pauses the player, then tells callback.
     */
    public void pause(PlayCallback callback) {
        // Pausing only a playing player avoids the state error that pause raises when the player
        // is idle, prepared or stopped; the callback is told either way.
        if (isPlaying()) {
            player.pause();
        }
        callback.onComplete();
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    /**
     * The audio session that the sound effects go on: the player's own.
     */
    public int getSessionId() {
        return player.getAudioSessionId();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    /**
     * Attaches an aux effect at full send level; 0 detaches it. The player must hold a data
     * source.
     */
    public void attachAuxEffect(int effectId) {
        player.attachAuxEffect(effectId);
        player.setAuxEffectSendLevel(1.0f);
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Takes speed as the player's speed and returns the params for it with the current pitch;
     * null for a speed that is not above 0. Calling it with the old speed rolls a rejected one back.
     */
    public PlaybackParams speedParams(float speed) {
        if (speed <= 0) {
            return null;
        }
        // Stored before the params are applied, so a later pitchParams call pairs with this speed:
        // speed 1.5 and then pitch 0.8 give params of 1.5 and 0.8.
        this.speed = speed;
        return new PlaybackParams().setSpeed(this.speed).setPitch(pitch);
    }

    /**
     * Takes pitch as the player's pitch and returns the params for it with the current speed; null
     * for a pitch that is not above 0.
     */
    public PlaybackParams pitchParams(float pitch) {
        if (pitch <= 0) {
            return null;
        }
        this.pitch = pitch;
        return new PlaybackParams().setSpeed(speed).setPitch(this.pitch);
    }

    /**
     * A player that is paused starts playing with params whose speed is above 0.
     */
    public void setPlaybackParams(PlaybackParams params) {
        player.setPlaybackParams(params);
    }
}
