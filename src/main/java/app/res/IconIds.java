/*
 * Ten icons, one per queue sheet category; each matches by name a title in StringIds, for example
 * icTempo with tempo and icSleepTimer with sleepTimer.
 */
package app.res;

import res.R;

/**
 * Drawable ids of the queue sheet's category strip, as non-final statics like the other holders of
 * this package.
 */
public abstract class IconIds {
    public static int icAddToPlaylist = R.drawable.queue_add_to_playlist;
    public static int icEqualizer = R.drawable.queue_equalizer;
    public static int icSongActions = R.drawable.queue_song_actions;
    public static int icShare = R.drawable.queue_share;
    public static int icTempo = R.drawable.queue_tempo;
    /**
     * Paired with StringIds.sleepTimer, whose title comes from the home screen's string rather
     * than a queue one.
     */
    public static int icSleepTimer = R.drawable.queue_sleep_timer;
    public static int icAlbum = R.drawable.queue_album;
    public static int icArtist = R.drawable.queue_artist;
    public static int icDeleteSong = R.drawable.queue_delete_song;
    public static int icSongInfo = R.drawable.queue_song_info;
}
