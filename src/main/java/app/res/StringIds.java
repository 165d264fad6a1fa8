package app.res;

import res.R;

/**
 * String ids, as non-final statics like the other holders of this package. The queue sheet's
 * category titles double as its menu ids.
 */
public abstract class StringIds {
    public static int addToPlaylist = R.string.queue_add_to_playlist;
    public static int equalizer = R.string.queue_equalizer;
    public static int songActions = R.string.queue_song_actions;
    public static int share = R.string.queue_share;
    public static int tempo = R.string.queue_tempo;
    public static int sleepTimer = R.string.home_sleep_timer;
    public static int album = R.string.queue_album;
    public static int artist = R.string.queue_artist;
    public static int deleteSong = R.string.queue_delete_song;
    public static int songInfo = R.string.queue_song_info;
    public static int clearPlaylistTitle = R.string.queue_clear_title;
    public static int clearPlaylistMessage = R.string.queue_clear_message;
}
