/*
 * The window's only link to its host. Its getters supply broadcast actions, song, play state,
 * position and text style. Its action methods take the window's button presses, and its save
 * methods keep a changed size or colour.
 */
package desktoplyric;

/**
 * What the desktop lyric window asks of the player that shows it (MusicService). The window reads
 * the song and its state through it, runs its buttons through it and saves the text style with it.
 */
public interface DesktopLyricCallback {
    /** Broadcast action sent when the current song changes. */
    String desktop_getUpdateMusicInfoAction();

    /** Broadcast action sent when playback starts or pauses. */
    String desktop_getUpdatePlayStateAction();

    /**
     * The colour button steps onward from this value through TEXT_COLORS.
     */
    int desktop_getTextColor();

    /** Text size in sp. */
    float desktop_getTextSize();

    /** Title of the current song, null without one. */
    String desktop_getTitle();

    boolean desktop_isPlaying();

    /**
     * The window shows an empty progress bar while this is zero or less.
     */
    long desktop_getDuration();

    long desktop_getCurrentPosition();

    /** The close button: the desktop lyric setting goes off. */
    void desktop_close();

    /** The lock button: the window stops taking touches until it is unlocked. */
    void desktop_lock();

    /** true plays the next song, false the previous one. */
    void desktop_playNext(boolean isNext);

    void desktop_playOrPause();

    void desktop_saveTextColor(int color);

    void desktop_saveTextSize(float textSize);

    void desktop_startMainActivity();
}
