/*
 * Holds the queue sheet's category titles, the music operation messages, and the playlist page's
 * titles and empty text. Because the fields are ints, two names pointing at one string resource
 * hold the same value and cannot be told apart.
 */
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
    /**
     * The one category title taken from the home screen's strings; AttributeUtil uses the same
     * resource as its dialog title.
     */
    public static int sleepTimer = R.string.home_sleep_timer;
    public static int album = R.string.queue_album;
    public static int artist = R.string.queue_artist;
    public static int deleteSong = R.string.queue_delete_song;
    public static int songInfo = R.string.queue_song_info;
    public static int clearPlaylistTitle = R.string.queue_clear_title;
    public static int clearPlaylistMessage = R.string.queue_clear_message;
    public static int remove_success = R.string.operating_removed;
    /**
     * please_select_music and no_music_selected share one string, so both show the same text.
     */
    public static int please_select_music = R.string.operating_please_select;
    public static int no_music_selected = R.string.operating_please_select;
    public static int delete_playlist_tip = R.string.operating_delete_playlists;
    public static int delete_music_tip = R.string.operating_delete_songs;
    public static int delete_title = R.string.operating_delete_title;
    public static int add_success = R.string.operating_added;
    /**
     * cannot_add_to_playlist and add_to_playlist_failed share one string as well.
     */
    public static int cannot_add_to_playlist = R.string.operating_add_failed;
    public static int add_to_playlist_failed = R.string.operating_add_failed;
    public static int delete_success = R.string.operating_deleted;
    public static int noSongs = R.string.empty;
    public static int play_random = R.string.play_all;
    public static int favoritesTitle = R.string.playlist_favorites;
    public static int historyTitle = R.string.playlist_history;
    public static int topSongsTitle = R.string.playlist_top_songs;
    public static int recentlyAddedTitle = R.string.playlist_recently_added;
    public static int mostPlayedTitle = R.string.playlist_most_played;
    public static int noPlaylistMessage = R.string.playlist_none;
}
