/*
 * getState is the only place the player reference is set: a context that implements FloatCallback
 * replaces it. perform therefore works only after getState has seen the service. Before that, or
 * once the service is collected, perform returns false and getState returns null.
 */
package com.fenvaro.musiclib.widget.lib;

import android.content.Context;

import java.lang.ref.WeakReference;

import floatwindow.FloatCallback;
import model.Song;
import widget.WidgetRegistry;

/**
 * The playing service's side of the widgets. The service hands itself in as the context of its
 * widget updates; its FloatCallback, the same face it shows the floating window, gives the
 * song and state and runs the buttons. It is held weakly, so a finished service is not kept.
 */
public class WidgetService implements WidgetRegistry.Player {
    /**
     * Starts out empty, so nothing is playable until getState receives a FloatCallback.
     */
    private WeakReference<FloatCallback> playerRef = new WeakReference<>(null);

    @Override
    public WidgetRegistry.State getState(Context context) {
        if (context instanceof FloatCallback) {
            playerRef = new WeakReference<>((FloatCallback) context);
        }
        FloatCallback player = playerRef.get();
        if (player == null) {
            return null;
        }
        Song song = player.float_getCurrentMusic();
        // Title and artist are null when there is no current song; playing, position and duration
        // still come from the player.
        return new WidgetRegistry.State(song != null ? song.getTitle() : null, song != null ? song.getArtist() : null,
                player.float_isPlaying(), player.float_getCurrentPosition(), player.float_getDuration());
    }

    @Override
    public boolean perform(String command) {
        FloatCallback player = playerRef.get();
        if (player == null) {
            return false;
        }
        if (WidgetRegistry.COMMAND_PLAY_PAUSE.equals(command)) {
            player.float_playOrPause();
        } else if (WidgetRegistry.COMMAND_NEXT.equals(command)) {
            player.float_playNext(true);
        } else if (WidgetRegistry.COMMAND_PREVIOUS.equals(command)) {
            // Previous is playNext with false.
            player.float_playNext(false);
        } else {
            // An unknown command returns false without touching the player.
            return false;
        }
        return true;
    }
}
