/*
 * Defines what SlideWindowManager needs from its host player: the song, lists and state it draws,
 * and the actions behind its buttons. The three action getters name the broadcasts the window
 * registers for, so the player must send those actions to keep the open panel current. The list
 * getters run on a background loader thread. The other methods are called on the main thread.
 */
package floatwindow;

import android.widget.ImageView;

import java.util.List;

import model.Song;

/**
 * What the floating slide window asks of the player that shows it (MusicService): the current
 * song and its state, the song lists it offers, and its buttons.
 */
public interface FloatCallback {
    /** true plays the next song, false the previous one. */
    void float_playNext(boolean isPlay);

    /**
     * This is called off the main thread by the window's list loader, and a null result shows as
     * an empty list.
     */
    List<Song> float_getFavoriteList();

    List<Song> float_getQueueList();

    List<Song> float_getRecentlyList();

    List<Song> float_getAllMusicList();

    /** Loads the cover of a song into imageView, by album id or else by song id. */
    void float_loadItemCover(ImageView imageView, long albumId, long id);

    /** Index of the current song in the queue list. */
    int float_getQueuePosition();

    /** 0 sequential, 1 repeat one, 2 repeat all, 3 shuffle. */
    int float_getPlayMode();

    /** Makes list the queue and plays the song at position. */
    void float_playList(List<Song> list, int position);

    /**
     * A null result makes the panel show a no-music title with no artist and no cover, and leaves
     * every row unhighlighted.
     */
    Song float_getCurrentMusic();

    void float_startMainActivity();

    /** The remove button: the floating window setting goes off. */
    void float_removeSlide();

    /**
     * Decides whether the panel's star shows as on or off.
     */
    boolean float_isFavorite();

    /** Broadcast action sent when playback starts or pauses. */
    String float_getUpdatePlayStateAction();

    /** Broadcast action sent when the current song or its details change. */
    String float_getUpdateMusicInfoAction();

    /** Broadcast action sent when a song list changes. */
    String float_getUpdatePlaylistAction();

    boolean float_isPlaying();

    long float_getDuration();

    long float_getCurrentPosition();

    void float_seekTo(long position);

    void float_playOrPause();

    void float_toggleFavorite();

    /** Moves to the next play mode. */
    void float_changePlayMode();
}
